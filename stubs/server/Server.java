// Stand-in for a Minecraft server.
package server;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.scaffold.MethodGraph;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import org.bukkit.Bukkit;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;

public class Server {
	static SimpleCommandMap commands;
	static SimplePluginManager manager;
	static Map<String, Player> online = new LinkedHashMap<>();
	static ConsoleCommandSender console;

	static <T> T make(Class<T> type, String name, String permission) throws Exception {
		return new ByteBuddy().with(MethodGraph.Compiler.Default.forJVMHierarchy()).subclass(type)
				.method(m -> m.isAbstract()).intercept(InvocationHandlerAdapter.of((self, m, a) -> {
			switch (m.getName()) {
			case "getLogger":
				return Logger.getLogger(name);
			case "getPluginManager":
				return manager;
			case "getPluginCommand":
				return commands.getCommand((String) a[0]);
			case "getOnlinePlayers":
				return online.values();
			case "getConsoleSender":
				return console;
			case "getName":
				return name;
			case "hasPermission":
				// A sender holds only the one permission named when it was made, with no operator
				// status, defaults or attachments as on a real server.
				return a[0].equals(permission);
			case "sendMessage":
				System.out.println("[" + name + "] " + a[0]);
				return null;
			case "hidePlayer":
			case "showPlayer":
				if (a[0] != self) {
					System.out.println(name + (m.getName().equals("hidePlayer") ? " no longer sees " : " sees ") + ((Player) a[0]).getName());
				}
				return null;
			}
			// Abstract methods not handled above return false or null here, unlike a real Bukkit
			// server, which implements them.
			return m.getReturnType() == boolean.class ? false : null;
		})).make().load(Server.class.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
	}

	public static void main(String[] args) throws Exception {
		org.bukkit.Server server = make(org.bukkit.Server.class, "Server", null);
		Bukkit.setServer(server);
		console = make(ConsoleCommandSender.class, "CONSOLE", null);
		commands = new SimpleCommandMap(server);
		manager = new SimplePluginManager(server, commands);
		manager.registerInterface(JavaPluginLoader.class);
		for (File jar : new File(args[0]).listFiles((dir, file) -> file.endsWith(".jar"))) {
			manager.enablePlugin(manager.loadPlugin(jar));
		}
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String line = in.nextLine();
			String[] w = line.split(" ");
			Player player = online.get(w[0]);
			if (w[0].equals("join")) {
				online.put(w[1], player = make(Player.class, w[1], w.length > 2 ? w[2] : null));
				manager.callEvent(new PlayerJoinEvent(player, null));
			} else if (player == null || w.length < 2) {
				commands.dispatch(console, line);
			} else if (w[1].equals("quit")) {
				manager.callEvent(new PlayerQuitEvent(online.remove(w[0]), null));
			} else {
				commands.dispatch(player, line.substring(w[0].length() + 2));
			}
		}
		for (Plugin plugin : manager.getPlugins()) {
			plugin.getPluginLoader().disablePlugin(plugin);
		}
	}
}
