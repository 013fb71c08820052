/*
 * Glue for the speech recognition stand-ins (com.tencent.aai, com.tencent.cloud.qcloudasrsdk):
 * runs Debian's pocketsphinx_continuous (packages pocketsphinx, pocketsphinx-en-us: English
 * model) as a child process. 16 kHz mono 16-bit little-endian PCM written to input() is
 * recognised as it arrives; each utterance the program ends (after vadSilenceMs of silence) is
 * handed to the consumer as one line of text.
 */
package example.speech;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Pocketsphinx {
    private final Process process;
    private final Thread reader;

    /**
     * Starts the program; throws IOException when it is not installed.
     */
    public Pocketsphinx(int vadSilenceMs, Consumer<String> onUtterance) throws IOException {
        List<String> command = new ArrayList<>();
        command.add("pocketsphinx_continuous");
        command.add("-infile");
        command.add("/dev/stdin");
        command.add("-logfn");
        command.add("/dev/null");
        if (vadSilenceMs > 0) {
            // Frames of 10 ms.
            command.add("-vad_postspeech");
            command.add(String.valueOf(Math.max(1, vadSilenceMs / 10)));
        }
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        onUtterance.accept(line.trim());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "pocketsphinx");
        reader.start();
    }

    public OutputStream input() {
        return process.getOutputStream();
    }

    /**
     * Ends the input and waits until the last utterance has been handed on.
     */
    public void finish() {
        try {
            process.getOutputStream().close();
        } catch (IOException ignored) {
            // the program has already gone
        }
        try {
            reader.join();
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
        }
    }
}
