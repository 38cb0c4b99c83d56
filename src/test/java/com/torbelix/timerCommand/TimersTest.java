/*
 * Writes timers into commands.yml before the server starts, then ticks the server and checks which
 * commands it dispatched and in what order. Clock-based timers are set a second or two after a
 * fresh second begins, using inSeconds(), so those tests wait real time through runFor().
 * Game-time and delay tests step server ticks directly, and placeholder tests run a timer at once
 * with tc run.
 */
package com.torbelix.timerCommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;

/** Timers from commands.yml, run by the scheduler on the stand-in server's ticks. */
class TimersTest extends ServerTest {

    /**
     * Shared by every inSeconds() call in a test, so all the times it hands out are measured from
     * one base.
     */
    private LocalTime base;

    /** A time N seconds after the start of a fresh second, so the start of the server fits before it. */
    private String inSeconds(int seconds) throws InterruptedException {
        // Sleeps to 50 ms past the next whole second: at 12.300 s the sleep is 1050 - 300 = 750
        // ms, waking at 13.050 with base 13, so inSeconds(1) is about 950 ms away, which leaves
        // room for start().
        if (base == null) {
            Thread.sleep(1050 - System.currentTimeMillis() % 1000);
            base = LocalTime.now().truncatedTo(ChronoUnit.SECONDS);
        }
        return base.plusSeconds(seconds).toString();
    }

    private void timers(String yaml) throws Exception {
        write("commands.yml", "scheduled-commands:\n" + yaml);
        start();
    }

    /**
     * Counts how often a command was dispatched, so repeated runs can be checked.
     */
    private int ran(String command) {
        return Collections.frequency(server.getRanCommands(), command);
    }

    @Test
    void timeTimerFiresOnceAtEachListedTime() throws Exception {
        timers("  t:\n    type: TIME\n    time: [\"" + inSeconds(1) + "\", \"" + inSeconds(2) + "\"]\n    command: say t\n");
        // 3200 ms spans both times, one and two seconds after base, and each must run exactly
        // once.
        runFor(3200);
        assertEquals(List.of("say t", "say t"), server.getRanCommands());
    }

    @Test
    void intervalTimerFiresEveryNTicksOfTime() throws Exception {
        timers("  i:\n    type: INTERVAL\n    interval: 10\n    command: say i\n");
        // The interval is counted in time rather than in ticks run: runFor ticks faster than 20 a
        // second, yet nothing runs within 300 ms, while about 1.9 s allows at least two runs of a
        // 10-tick interval.
        runFor(300);
        assertEquals(0, ran("say i"));
        runFor(1600);
        assertTrue(ran("say i") >= 2, server.getRanCommands().toString());
    }

    @Test
    void monthlyTimerFiresOnItsDayOnly() throws Exception {
        int today = LocalDate.now().getDayOfMonth();
        // today % 28 + 1 always names a different day: 5 gives 6, 28 gives 1 and 31 gives 4.
        timers("  m:\n    type: MONTHLY_DAY\n    day: " + today + "\n    time: \"" + inSeconds(1) + "\"\n    command: say m\n"
                + "  other:\n    type: MONTHLY_DAY\n    day: " + (today % 28 + 1) + "\n    time: \"" + inSeconds(1) + "\"\n    command: say other\n");
        runFor(2200);
        assertEquals(List.of("say m"), server.getRanCommands());

        // On the 1st too, checks within the scheduled second fire it once.
        ScheduledCommand first = new ScheduledCommand("first", "say first", "MONTHLY_DAY", true, null, null, new TimezoneManager(plugin) {
            @Override
            public LocalDate getCurrentDate() {
                return LocalDate.of(2027, 1, 1);
            }
        });
        first.setDayOfMonth(1);
        base = null;
        first.setScheduledTime(inSeconds(0));
        // Three checks within the same second: only the first returns true.
        assertEquals(List.of(true, false, false), List.of(first.shouldExecute(), first.shouldExecute(), first.shouldExecute()));
    }

    @Test
    void weeklyTimerFiresOnListedWeekdaysOnly() throws Exception {
        // w lists tomorrow and today while other lists only tomorrow, so only w may fire.
        String today = LocalDate.now().getDayOfWeek().name().toLowerCase();
        String tomorrow = LocalDate.now().plusDays(1).getDayOfWeek().name().toLowerCase();
        timers("  w:\n    type: WEEKLY\n    days: [" + tomorrow + ", " + today + "]\n    time: \"" + inSeconds(1) + "\"\n    command: say w\n"
                + "  other:\n    type: WEEKLY\n    days: [" + tomorrow + "]\n    time: \"" + inSeconds(1) + "\"\n    command: say other\n");
        runFor(2200);
        assertEquals(List.of("say w"), server.getRanCommands());
    }

    @Test
    void gameTimeTimerFiresOncePerPassOfTheWorldTime() throws Exception {
        timers("  g:\n    type: GAME_TIME\n    world: world\n    tick: 6000\n    command: say g\n"
                + "  lost:\n    type: GAME_TIME\n    world: nether\n    tick: 6000\n    command: say lost\n");
        // 5800 leaves 200 ticks to 6000: nothing after 100 ticks, one run once the target is
        // passed; lost names a world the server lacks and never runs.
        console("time set 5800");
        server.tick(100);
        assertEquals(0, ran("say g"));
        server.tick(200);
        assertEquals(1, ran("say g"));
        // Setting the time back to 5990 lets it pass 6000 again within 100 ticks, giving a second
        // run.
        console("time set 5990");
        server.tick(100);
        assertEquals(List.of("say g", "say g"), server.getRanCommands());
    }

    @Test
    void commandsListRunsDelayedEntriesAfterTheirWaits() throws Exception {
        // With delay 1 the list runs a at once, b only after 20 ticks, and c, d and e by 40; the
        // marker is removed from the dispatched text.
        timers("  multi:\n    type: INTERVAL\n    delay: 1\n    commands:\n      - say a\n      - say b$delay$\n      - say c\n      - say d $delay$\n      - say e\n");
        console("tc run multi");
        assertEquals(List.of("say a"), server.getRanCommands());
        server.tick(19);
        assertEquals(List.of("say a"), server.getRanCommands());
        server.tick(1);
        assertEquals(List.of("say a", "say b"), server.getRanCommands());
        server.tick(20);
        assertEquals(List.of("say a", "say b", "say c", "say d", "say e"), server.getRanCommands());
    }

    @Test
    void builtInPlaceholdersWithOffsetsPaddedOrNot() throws Exception {
        LocalDate date = LocalDate.now();
        LocalTime time = LocalTime.now();
        // Offsets are chosen so each value lands on a fixed number: day 5 of next month, month 3,
        // hour 5 and minute 7. At 14:20 hourOffset is (5 - 14 + 24) % 24 = 15 and minuteOffset is
        // -((20 - 7 + 60) % 60) = -13.
        int dayOffset = (int) ChronoUnit.DAYS.between(date, date.plusMonths(1).withDayOfMonth(5));
        int monthOffset = (3 - date.getMonthValue() + 12) % 12;
        int hourOffset = (5 - time.getHour() + 24) % 24;
        int minuteOffset = -((time.getMinute() - 7 + 60) % 60);
        timers("  p:\n    type: INTERVAL\n    command: say %day+" + dayOffset + "% %month+" + monthOffset + "% %hour+" + hourOffset
                + "% %minute" + minuteOffset + "% %year-1% %day%\n");
        console("tc run p");
        // Padded formats give two digits, so the line reads 05 03 05 07, then last year and
        // today's day.
        String padded = String.format("say 05 03 05 07 %d %02d", date.getYear() - 1, date.getDayOfMonth());
        assertEquals(padded, server.getRanCommands().get(0));

        // Switching every format to unpadded and reloading drops the leading zeros from the same
        // placeholders.
        write("config.yml", "day_format: unpadded\nmonth_format: unpadded\nhour_format: unpadded\nminute_format: unpadded\n");
        console("tc reload");
        console("tc run p");
        assertEquals(String.format("say 5 3 5 7 %d %d", date.getYear() - 1, date.getDayOfMonth()), server.getRanCommands().get(1));
    }

    @Test
    void placeholderApiPlaceholdersAreReplacedAndUnknownOnesKept() throws Exception {
        // The timer is disabled yet tc run still runs it; the count is 1, enabled is 0, and
        // %other_thing%, which no expansion handles, stays as written.
        timers("  papi:\n    type: INTERVAL\n    enabled: false\n    command: say %timercommand_commands_count% %timercommand_commands_enabled% %other_thing%\n");
        console("tc run papi");
        assertEquals(List.of("say 1 0 %other_thing%"), server.getRanCommands());
    }

    @Test
    void blockedCommandsAreNotRunAndAreLogged() throws Exception {
        // stop and op are blocked by the default config; both are skipped and logged as errors,
        // while say ok still runs after the delay.
        timers("  blocked:\n    type: INTERVAL\n    delay: 1\n    commands:\n      - stop\n      - op Steve$delay$\n      - say ok\n");
        console("tc run blocked");
        server.tick(40);
        assertEquals(List.of("say ok"), server.getRanCommands());
        String log = read("log.log");
        assertTrue(log.contains("ERROR: blocked - Command is blocked: stop"));
        assertTrue(log.contains("ERROR: blocked - Command is blocked: op Steve"));
    }

    @Test
    void executionLogIsWrittenAndShownByTcLog() throws Exception {
        start();
        console("tc run announcement");
        List<String> shown = console("tc log");
        assertEquals("§6§lTimerCommand §7- log", shown.get(0));
        String log = shown.get(3);
        // tc log prints the whole log file as its fourth reply line.
        assertEquals(read("log.log"), log);
        assertTrue(log.contains("INFO: Plugin enabled"));
        assertTrue(log.contains("LOADED: announcement (type: INTERVAL)"));
        assertTrue(log.contains("EXECUTED (PLUGIN): announcement -> say It is "));
    }

    @Test
    void expansionValuesUseTheConfiguredTimezone() throws Exception {
        ZoneId zone = ZoneId.of("Pacific/Kiritimati");
        write("config.yml", "timezone: Pacific/Kiritimati\n");
        start();
        ZonedDateTime now = ZonedDateTime.now(zone);
        // %% in the format yields a literal %, so the weather placeholder is expected back
        // unchanged; 2 and 1 are the default timer count and enabled count.
        String expected = String.format("%td %td %tm %d %tH %tM 2 1 %%timercommand_weather%%", now, now.minusDays(1), now, now.getYear(), now, now);
        assertEquals(expected, PlaceholderAPI.setPlaceholders(null, "%timercommand_day% %timercommand_day-1% %timercommand_month% %timercommand_year% "
                + "%timercommand_hour% %timercommand_minute% %timercommand_commands_count% %timercommand_commands_enabled% %timercommand_weather%"));
    }
}
