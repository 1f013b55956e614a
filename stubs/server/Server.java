// Stand-in for a Minecraft server, to start and test the plugin.
package server;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.scaffold.MethodGraph;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

public class Server {
	static SimpleCommandMap commands;
	static SimplePluginManager manager;
	static List<Player> online = new ArrayList<>();
	static ConsoleCommandSender console;

	static <T> T make(Class<T> type, String name, String permission) throws Exception {
		return new ByteBuddy().with(MethodGraph.Compiler.Default.forJVMHierarchy()).subclass(type)
				.method(ElementMatchers.isAbstract()).intercept(InvocationHandlerAdapter.of((self, m, a) -> {
			switch (m.getName()) {
			case "getLogger":
				return Logger.getLogger(name);
			case "getPluginManager":
				return manager;
			case "getPluginCommand":
				return commands.getCommand((String) a[0]);
			case "getOnlinePlayers":
				return online;
			case "getConsoleSender":
				return console;
			case "getName":
				return name;
			case "hasPermission":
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
			if (w[0].equals("join")) {
				Player player = make(Player.class, w[1], w.length > 2 ? w[2] : null);
				online.add(player);
				manager.callEvent(new PlayerJoinEvent(player, null));
			} else if (w.length > 1 && w[1].startsWith("/")) {
				commands.dispatch(online.stream().filter(p -> p.getName().equals(w[0])).findFirst().get(), line.substring(w[0].length() + 2));
			} else {
				commands.dispatch(console, line);
			}
		}
		for (Plugin plugin : manager.getPlugins()) {
			plugin.getPluginLoader().disablePlugin(plugin);
		}
	}
}
