/*
 * Drives each /tc subcommand through the console or an in-game player on a freshly started server,
 * then checks the exact reply lines, the timer objects the scheduler holds and what commands.yml
 * holds afterwards. Tests build on the default files written on first start, which define the
 * timers announcement and restart_warning. console() returns only the lines produced by one
 * dispatch, so whole replies can be compared with List.of. Config and language files are written
 * before start() or before a tc reload, the two points at which these tests expect them to take
 * effect.
 */
package com.torbelix.timerCommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The /tc subcommands, dispatched as the console or a player on the stand-in server. */
class CommandsTest extends ServerTest {

    /**
     * Reads commands.yml from disk on every call, so assertions see what was saved rather than the
     * scheduler's in-memory timers.
     */
    private YamlConfiguration commandsYml() {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "commands.yml"));
    }

    @Test
    void helpListInfoAndRun() throws Exception {
        start();
        // A bare tc must answer exactly as tc help does.
        assertEquals(console("tc"), console("tc help"));
        assertTrue(console("tc help").contains("§e/tc edit <name> <property> <value> §7- change a timer"));

        // The two default timers show up: announcement as enabled every 1800 s, and the other as
        // daily at 03:55:00.
        List<String> list = console("tc list");
        assertTrue(list.contains("§eannouncement §7(§aenabled§7)"));
        assertTrue(list.contains("§7  Schedule: §bevery 1800 s"));
        assertTrue(list.contains("§7  Schedule: §bdaily at 03:55:00"));

        List<String> info = console("tc info announcement");
        assertTrue(info.contains("§7Type: §fINTERVAL"));
        assertTrue(info.contains("§7Interval: §f1800 s"));
        // An unknown name gets the not-found error, and info with no name falls back to the add
        // usage line.
        assertEquals(List.of("§c✗ There is no timer named 'nope'."), console("tc info nope"));
        assertEquals(List.of("§6Usage: /tc add <type> <name> [schedule] <command>"), console("tc info"));

        assertEquals(List.of("§a✓ Running 'announcement' now."), console("tc run announcement"));
        // The announcement command carries a time placeholder, so the dispatched line is matched
        // as two digits, a colon and two digits rather than as fixed text.
        assertTrue(server.getRanCommands().get(0).matches("say It is \\d\\d:\\d\\d"));
        assertEquals(List.of("§c✗ There is no timer named 'nope'."), console("tc run nope"));
    }

    @Test
    void toggleIsSavedAndSurvivesReload() throws Exception {
        start();
        // The fallback of true makes a missing enabled key fail the assertion instead of passing
        // it.
        assertEquals(List.of("§a✓ Timer 'announcement' is now §cdisabled§a."), console("tc toggle announcement"));
        assertFalse(commandsYml().getBoolean("scheduled-commands.announcement.enabled", true));
        // The scheduler's state after reload must come from commands.yml, which shows the toggle
        // was saved and not only held in memory.
        console("tc reload");
        assertFalse(plugin.getScheduler().getCommand("announcement").isEnabled());
        assertEquals(List.of("§c✗ There is no timer named 'nope'."), console("tc toggle nope"));
    }

    @Test
    void addSavesEveryTypeAndRefusesMistakes() throws Exception {
        start();
        // One timer of each type, with the schedule arguments between the name and the command:
        // TIME takes a clock time, INTERVAL a count, MONTHLY_DAY a day then a time, WEEKLY a
        // weekday number then a time, and GAME_TIME a world then a tick. The lower-case game_time
        // on the next add shows that the type is matched regardless of case.
        console("tc add TIME morning 08:30 say good morning");
        console("tc add INTERVAL tip 6000 say vote");
        console("tc add MONTHLY_DAY payday 15 12:00 say payday");
        console("tc add WEEKLY friday 5 20:00:30 say weekend");
        assertEquals(List.of("§a✓ Timer 'noon' added and saved."), console("tc add game_time noon world_nether 6000 say noon"));

        YamlConfiguration yml = commandsYml();
        // 08:30 is saved with seconds as 08:30:00, and weekday 5 is saved as the list entry
        // friday.
        assertEquals("08:30:00", yml.getString("scheduled-commands.morning.time"));
        assertEquals("say good morning", yml.getString("scheduled-commands.morning.command"));
        assertEquals(6000, yml.getInt("scheduled-commands.tip.interval", 0));
        assertEquals(15, yml.getInt("scheduled-commands.payday.day", 0));
        assertEquals(List.of("friday"), yml.getStringList("scheduled-commands.friday.days"));
        assertEquals("20:00:30", yml.getString("scheduled-commands.friday.time"));
        assertEquals("world_nether", yml.getString("scheduled-commands.noon.world"));
        assertEquals(6000, yml.getInt("scheduled-commands.noon.tick", 0));
        assertEquals("GAME_TIME", yml.getString("scheduled-commands.noon.type"));

        // An unknown type is refused before the name is looked at, and only the first reply line
        // is compared.
        assertEquals("§cInvalid type or schedule. Types: TIME, INTERVAL, MONTHLY_DAY, WEEKLY, GAME_TIME.", console("tc add HOURLY x say x").get(0));
        assertEquals(List.of("§c✗ A timer named 'tip' already exists."), console("tc add INTERVAL tip 20 say x"));
        assertEquals(List.of("§c✗ The command is empty."), console("tc add TIME empty 10:00"));
        assertEquals(List.of("§c✗ The command 'op' is blocked in config.yml."), console("tc add INTERVAL grant 20 op Steve"));
        // Weekday 8 lies outside 1 to 7 and is reported with the same type-or-schedule text, here
        // behind the error prefix.
        assertEquals("§c✗ §cInvalid type or schedule. Types: TIME, INTERVAL, MONTHLY_DAY, WEEKLY, GAME_TIME.", console("tc add WEEKLY bad 8 10:00 say x").get(0));
        // The tick range includes 24000, so 24001 is the first refused value.
        assertEquals(List.of("§c✗ Game time tick must be between 0 and 24000!"), console("tc add GAME_TIME late world 24001 say x"));
        assertEquals(List.of("§6Usage: /tc add <type> <name> [schedule] <command>"), console("tc add TIME"));
        // Two defaults plus the five accepted adds give 7, so no refused add was kept, and the
        // blocked timer never reached commands.yml.
        assertEquals(7, plugin.getScheduler().getCommands().size());
        assertNull(commandsYml().get("scheduled-commands.grant"));
    }

    @Test
    void editChangesEveryOfferedPropertyAndRefusesMistakes() throws Exception {
        start();
        // cmd stays the same object through every edit below, so each assertion reads the live
        // instance; every property is editable whatever the timer's type.
        console("tc add INTERVAL t 20 say a");
        ScheduledCommand cmd = plugin.getScheduler().getCommand("t");

        assertEquals(List.of("§a✓ Command of 't' updated."), console("tc edit t command say b c"));
        assertEquals("say b c", cmd.getCommand());
        console("tc edit t interval 40");
        assertEquals(40, cmd.getInterval());
        // 7:05 is normalised to 07:05:00.
        console("tc edit t time 7:05");
        assertEquals("07:05:00", cmd.getScheduledTimesDisplay());
        console("tc edit t day 31");
        assertEquals(31, cmd.getDayOfMonth());
        console("tc edit t timezone Europe/Prague");
        assertTrue(console("tc info t").contains("§7Timezone: §fEurope/Prague"));
        // Days are numbers from 1 (Monday) to 7 (Sunday), so 1 7 becomes MONDAY and SUNDAY.
        assertEquals(List.of("§a✓ Days of 't' updated."), console("tc edit t days 1 7"));
        assertEquals(List.of(DayOfWeek.MONDAY, DayOfWeek.SUNDAY), cmd.getDaysOfWeek());
        console("tc edit t world world_the_end");
        assertEquals("world_the_end", cmd.getGameTimeWorld());
        // 24000, the top of the tick range, is accepted.
        assertEquals(List.of("§a✓ Tick of 't' updated."), console("tc edit t tick 24000"));
        assertEquals(24000, cmd.getGameTimeTarget());
        // Type names match regardless of case and are reported in upper case; the loop ends on
        // INTERVAL.
        for (String type : new String[] {"weekly", "GAME_TIME", "TIME", "MONTHLY_DAY", "INTERVAL"}) {
            assertEquals(List.of("§a✓ Timer 't' is now of type " + type.toUpperCase() + "."), console("tc edit t type " + type));
        }
        // enabled false is applied and also saved to commands.yml.
        assertEquals(List.of("§a✓ Timer 't' is now §cdisabled§a."), console("tc edit t enabled false"));
        assertFalse(commandsYml().getBoolean("scheduled-commands.t.enabled", true));

        // Blocking ignores case: OP is refused like op, and the message repeats the command as it
        // was typed.
        assertEquals(List.of("§c✗ The command 'OP' is blocked in config.yml."), console("tc edit t command OP Steve"));
        assertEquals(List.of("§c✗ The day must be between 1 and 31."), console("tc edit t day 32"));
        assertEquals(List.of("§c✗ Days are numbers from 1 (Monday) to 7 (Sunday)."), console("tc edit t days 3 8"));
        assertEquals(List.of("§c✗ The tick must be between 0 and 24000."), console("tc edit t tick 24001"));
        assertEquals(List.of("§c✗ Invalid type. Types: TIME, INTERVAL, MONTHLY_DAY, WEEKLY, GAME_TIME."), console("tc edit t type HOURLY"));
        // A non-number reaches the user as the parse exception's own message.
        assertEquals("§c✗ Invalid value: For input string: \"abc\"", console("tc edit t interval abc").get(0));
        assertEquals("§c✗ Unknown property 'colour'.", console("tc edit t colour red").get(0));
        assertEquals(List.of("§c✗ There is no timer named 'nope'."), console("tc edit nope day 1"));
        // None of the refused edits above changed the values set earlier.
        assertEquals("say b c", cmd.getCommand());
        assertEquals(List.of(DayOfWeek.MONDAY, DayOfWeek.SUNDAY), cmd.getDaysOfWeek());
        assertEquals(24000, cmd.getGameTimeTarget());
    }

    @Test
    void deleteAndRemoveDropTheTimerFromCommandsYml() throws Exception {
        start();
        // remove behaves like delete; once both defaults are gone the scheduler is empty and the
        // saved section no longer holds announcement.
        assertEquals(List.of("§a✓ Timer 'announcement' deleted."), console("tc delete announcement"));
        assertEquals(List.of("§a✓ Timer 'restart_warning' deleted."), console("tc remove restart_warning"));
        assertTrue(plugin.getScheduler().getCommands().isEmpty());
        assertNull(commandsYml().getConfigurationSection("scheduled-commands").get("announcement"));
        assertEquals(List.of("§c✗ There is no timer named 'nope'."), console("tc delete nope"));
    }

    @Test
    void reloadReadsConfigLanguageTimezoneBlockedCommandsAndTimers() throws Exception {
        start();
        // These files are rewritten after start, so only tc reload can pick them up: language xx,
        // a new timezone, and a block list that names only kick.
        write("config.yml", "language: xx\ntimezone: Asia/Tokyo\nblock-commands:\n  - kick\n");
        write("lang/xx.yml", "reload_success: Znovu načteno\ncommands:\n  add:\n    blocked_command: \"zakázáno: {command}\"\n");
        // commands.yml is replaced by one timer, fresh, so the reload must drop both defaults.
        write("commands.yml", "scheduled-commands:\n  fresh:\n    type: INTERVAL\n    command: say fresh\n");
        assertEquals(List.of("§eReloading TimerCommand...", "§aZnovu načteno"), console("tc reload"));

        assertEquals(List.of("fresh"), List.copyOf(plugin.getScheduler().getCommands().keySet()));
        assertEquals("Asia/Tokyo", plugin.getTimezoneManager().getTimezoneDisplayName());
        // kick is now blocked and the xx text fills in {command}; op is absent from the new block
        // list, so its add succeeds, and because xx has no success key the key itself is printed.
        assertEquals(List.of("zakázáno: kick"), console("tc add INTERVAL k 20 kick Steve"));
        assertEquals(List.of("commands.add.success"), console("tc add INTERVAL o 20 op Steve"));
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        // An empty first argument lists every offered subcommand in this order; delete and remove
        // are not among them.
        assertEquals(List.of("list", "status", "reload", "run", "toggle", "info", "menu", "log", "help", "add", "edit"),
                server.tabComplete(server.getConsoleSender(), "tc "));
        // The timercommand label completes just like tc.
        assertEquals(List.of("edit"), server.tabComplete(server.getConsoleSender(), "timercommand ed"));
        // Timer names complete regardless of case, so ANN gives announcement.
        assertEquals(List.of("announcement"), server.tabComplete(server.getConsoleSender(), "tc toggle ANN"));
        assertEquals(List.of("TIME", "INTERVAL", "MONTHLY_DAY", "WEEKLY", "GAME_TIME"), server.tabComplete(server.getConsoleSender(), "tc add "));
        // Property names complete by prefix: da matches both day and days.
        assertEquals(List.of("day", "days"), server.tabComplete(server.getConsoleSender(), "tc edit announcement da"));
        // After a WEEKLY name the hint is the weekday number; after all GAME_TIME schedule
        // arguments it is the command.
        assertEquals(List.of("<day_1-7>"), server.tabComplete(server.getConsoleSender(), "tc add weekly w "));
        assertEquals(List.of("<command>"), server.tabComplete(server.getConsoleSender(), "tc add GAME_TIME g world 6000 "));
    }

    @Test
    void onlyAdminsAndTheConsoleMayUseTheCommand() throws Exception {
        start();
        // The boolean of addPlayer decides admin rights; the guest's delete is refused and the
        // timer is kept.
        StandInPlayer guest = server.addPlayer("Guest", false);
        server.dispatchCommand(guest, "tc delete announcement");
        assertEquals(List.of("§c✗ You don't have permission to use this command."), guest.getMessages());
        assertTrue(plugin.getScheduler().getCommands().containsKey("announcement"));

        StandInPlayer admin = server.addPlayer("Admin", true);
        server.dispatchCommand(admin, "tc delete announcement");
        assertEquals(List.of("§a✓ Timer 'announcement' deleted."), admin.getMessages());
    }

    @Test
    void messagesComeFromTheChosenLanguageFile() throws Exception {
        // Written before start, so the very first load uses cs.
        write("config.yml", "language: cs\n");
        write("lang/cs.yml", "list_title: \"§6Seznam časovačů\"\n");
        start();
        assertEquals("§6Seznam časovačů", console("tc list").get(0));
        // The cs file has no list_header, so the key itself is shown.
        assertEquals("list_header", console("tc list").get(1));

        // zz exists neither in the data folder nor in the jar, so the reload falls back to
        // English.
        write("config.yml", "language: zz\n");
        console("tc reload");
        assertEquals("§6§lTimerCommand §7- timers", console("tc list").get(0));
    }

    @Test
    void statusAndTimerPlaceholdersUseTheConfiguredTimezone() throws Exception {
        // Kiritimati runs at UTC+14, far from common machine zones, so a wrong zone shows up as a
        // wrong date or hour.
        ZoneId zone = ZoneId.of("Pacific/Kiritimati");
        write("config.yml", "timezone: Pacific/Kiritimati\n");
        write("commands.yml", "scheduled-commands:\n  clock:\n    type: INTERVAL\n    command: say %day% %hour%\n");
        start();
        ZonedDateTime now = ZonedDateTime.now(zone);
        List<String> status = console("tc status");
        assertTrue(status.contains("§7Timezone: §fPacific/Kiritimati"));
        // The eighth status line holds the current time; only date and hour are compared, so a
        // minute turning over between now and the reply cannot fail the check.
        assertTrue(status.get(7).startsWith(String.format("§7Current time: §f%tF %<tH", now)), status.get(7));
        console("tc run clock");
        // %day% and %hour% are rendered as two digits in the configured zone, not the machine's.
        assertEquals(String.format("say %td %<tH", now), server.getRanCommands().get(0));
    }
}
