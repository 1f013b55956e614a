/*
 * Implements a Vanish command that toggles whether the issuing player is hidden from everyone
 * online. The shared Vanish list records who is hidden: the command adds or removes the sender and
 * hides or shows them to each online player, the join handler hides every listed player from
 * newcomers, and the quit handler drops whoever leaves. Player-facing texts come from config keys,
 * sent after Prefix with & colour codes translated.
 */
package de.evtero.vanish.main;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	ArrayList<Player> Vanish = new ArrayList<>();
	/**
	 * Read once when the plugin object is constructed, so later config edits do not change it.
	 */
	public String Prefix = getConfig().getString("Prefix") + "&f ";
	
	@Override
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&6Vanish&7] &aDas Plugin wurde aktiviert - Version: &cv" + getDescription().getVersion()));
		Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&6Vanish&7] &aProgrammiert von ExampleDev"));
		
		getCommand("Vanish").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);
		
		loadConfig();
	}
	@Override
	public void onDisable() {
		Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&6Vanish&7] &aDas Plugin wurde deaktiviert"));
		Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', "&7[&6Vanish&7] &aProgrammiert von ExampleDev"));
	}
	
	public void loadConfig() {
		// Merges bundled defaults and writes the default config file if none exists yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender instanceof Player) {
			Player p = (Player)sender;
			
			if(cmd.getName().equalsIgnoreCase("Vanish")) {
				if(p.hasPermission("server.vanish")) {
					if(args.length == 0) {
						// Already hidden: unhide for every online viewer and stop, so the sender
						// is not hidden again below.
						if(Vanish.contains(p)) {
							Vanish.remove(p);
							for(Player all : Bukkit.getOnlinePlayers()) {
								all.showPlayer(p);
							}
							String Leave = getConfig().getString("Leave");
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', (Prefix + Leave)));
							return true;
						}
						Vanish.add(p);
						for(Player all : Bukkit.getOnlinePlayers()) {
							all.hidePlayer(p);
						}
						String Join = getConfig().getString("Join");
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', (Prefix + Join)));
					} else {
						String Usage = getConfig().getString("Usage");
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', (Prefix + Usage)));
					}
				} else {
					String NoPermissions = getConfig().getString("NoPermissions");
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', (Prefix + NoPermissions)));
				}
			}
		} else {
			String NoPlayer = getConfig().getString("NoPlayer");
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (Prefix + NoPlayer)));
		}
		// Always true, so Bukkit never prints the plugin.yml usage text.
		return true;
	}
	
	@EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        // Hiding is per viewer, so a newcomer must be told to hide each listed player.
        for(Player vanished : Vanish) {
            p.hidePlayer(vanished);
        }
    }
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		// A player who quits while hidden is visible again after rejoining.
		Vanish.remove(e.getPlayer());
	}
}
