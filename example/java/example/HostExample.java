package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

import standin.PelradexBackend;
import standin.StandInServer;

/**
 * Run by example/run.sh, the README's start command: boots the app under Robolectric with the
 * stand-in server running and plays the host lines of the file named by -Dscript.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // The path of the host-line file; it must be set.
        String script = System.getProperty("script");
        // The server starts unless -DserverDown=true; any other value counts as false.
        if (!Boolean.getBoolean("serverDown")) {
            StandInServer.start();
        }
        try (BufferedReader lines = new BufferedReader(new FileReader(script))) {
            new Host(System.out).start().run(lines);
        }
        // Printed after the whole script has run.
        System.out.println("stand-in server hits: " + StandInServer.hits);
        for (PelradexBackend.Received received : PelradexBackend.RECEIVED) {
            System.out.println("game-services backend received: " + received);
        }
    }
}
