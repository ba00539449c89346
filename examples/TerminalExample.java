/*
 * Command-line demo that opens a VT100 terminal session to the given host and port and uses an
 * observer to record when a screen cell last changed. The main thread polls that time until the
 * output has settled, then disconnects. It then prints every screen row with its trailing blanks
 * removed.
 */
import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.TerminalAdapter;
import com.elrorio.inet.terminal.events.CellEvent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Connects a VT100 terminal to a telnet server, waits for its output, prints the screen's rows and
 * disconnects. Run: java -cp target/classes examples/TerminalExample.java HOST PORT
 */
public class TerminalExample {

    public static void main(String[] args) throws Exception {
        // Exactly HOST and PORT are required; otherwise usage is printed and the process exits
        // with code 2.
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes examples/TerminalExample.java HOST PORT");
            System.exit(2);
        }
        Terminal terminal = new Terminal("vt100", args[0], Integer.parseInt(args[1]), 24, 80, 100);
        // Zero means nothing has arrived yet; AtomicLong makes the time set by the observer
        // visible to the polling loop.
        final AtomicLong lastOutput = new AtomicLong();
        terminal.addObserver(new TerminalAdapter() {
            @Override
            public void onCellEvent(CellEvent e) {
                lastOutput.set(System.currentTimeMillis());
            }
        });
        terminal.connect();

        // wait until the host has written something and then been quiet for a second (10 s at most)
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 10000) {
            long last = lastOutput.get();
            // The loop ends after one second of quiet that follows some output; the outer
            // condition caps the whole wait at ten seconds even if the host never writes.
            if (last != 0 && System.currentTimeMillis() - last > 1000) {
                break;
            }
            Thread.sleep(100);
        }
        terminal.disconnect();

        Screen screen = terminal.getScreen();
        StringBuilder text = new StringBuilder();
        // Rows and columns are 1-based, so both loops run up to and including the maximum.
        for (int row = 1; row <= screen.getMaxRow(); row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 1; col <= screen.getMaxCol(); col++) {
                line.append(screen.getCell(row, col).getValue());
            }
            text.append(line.toString().replaceAll("\\s+$", "")).append('\n');
        }
        // Trailing empty lines collapse into one newline, so two text rows followed by empty rows
        // print as just the two text rows.
        System.out.print(text.toString().replaceAll("\\n+$", "\n"));
    }
}
