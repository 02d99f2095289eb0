package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;

class ShellSessionTest
{
    /** A terminal-like shell: a second login inside the shell, then a coloured prompt under an xterm title; like a pty, each \r or \n ends a line. */
    static class TestShell implements Command, Runnable
    {
        static final String PROMPT = "\u001b]0;alice@test: ~\u0007\u001b[1;32m$ \u001b[0m";
        InputStream in;
        OutputStream out;
        ExitCallback exit;
        Environment env;

        public void setInputStream(InputStream in) { this.in = in; }
        public void setOutputStream(OutputStream out) { this.out = out; }
        public void setErrorStream(OutputStream err) { }
        public void setExitCallback(ExitCallback exit) { this.exit = exit; }
        public void start(ChannelSession channel, Environment env) { this.env = env; new Thread(this).start(); }
        public void destroy(ChannelSession channel) { }

        public void run()
        {
            try
            {
                print("login: ");
                String user = readLine();
                print("Password: ");
                String pass = readLine();
                if (!user.equals("bob") || !pass.equals("pw2")) { print("Login incorrect\r\n"); exit.onExit(1); return; }
                print("\r\n" + PROMPT);
                for (String line; !(line = readLine()).equals("exit"); print(PROMPT))
                {
                    if (line.startsWith("echo ")) print("\u001b[31m" + line.substring(5) + "\u001b[0m\r\n");
                    else if (line.equals("term")) print(env.getEnv().get("TERM") + " " + env.getEnv().get("COLUMNS") + "x" + env.getEnv().get("LINES") + "\r\n");
                }
                exit.onExit(0);
            }
            catch (IOException e)
            {
                exit.onExit(2);
            }
        }

        void print(String s) throws IOException { out.write(s.getBytes(StandardCharsets.ISO_8859_1)); out.flush(); }

        String readLine() throws IOException
        {
            StringBuilder sb = new StringBuilder();
            for (int c; (c = in.read()) >= 0; )
            {
                if (c == '\n' || c == '\r') return sb.toString();
                else sb.append((char) c);
            }
            return "exit";
        }
    }

    static class Collector implements ShellListener
    {
        final ByteArrayOutputStream raw = new ByteArrayOutputStream();
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        public void info(int code, String message) { }
        public void debug(int code, String message) { }
        public void error(int code, String message) { }
        public void rawOutput(byte[] data) { raw.writeBytes(data); }
        public void output(byte[] data) { output.writeBytes(data); }
        String take() { String s = output.toString(StandardCharsets.ISO_8859_1); output.reset(); return s; }
    }

    @Test
    void shellAnswersLoginPromptsAndRunsCommandsWithAnsiStripped() throws Exception
    {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, s) -> u.equals("alice") && p.equals("secret"));
        server.setShellFactory(channel -> new TestShell());
        server.start();
        Collector listener = new Collector();
        ShellSession shell = new ShellSession(listener, null);
        try
        {
            shell.config("ShellPrompt=$ ");
            shell.config("ExtraUserPrompt=login: ");
            shell.config("ExtraUser=bob");
            shell.config("ExtraPasswordPrompt=Password:");
            shell.config("ExtraPassword=pw2");
            shell.config("StripANSI=true");
            shell.config("TerminalWidth=132");
            shell.connect("127.0.0.1", server.getPort(), "alice", "secret");
            assertTrue(listener.take().endsWith("Password: \r\n$ "));

            shell.sendCommand("echo hello world");
            assertEquals("hello world\r\n$ ", listener.take());
            assertTrue(listener.raw.toString(StandardCharsets.ISO_8859_1).contains("\u001b[31mhello world"));

            shell.sendCommand("term");
            assertEquals("vt100 132x24\r\n$ ", listener.take());
            shell.config("TerminalWidth=100");
            shell.config("TerminalHeight=40");
            shell.config("UpdateTerminalSize");
            shell.sendCommand("term");
            assertEquals("vt100 100x40\r\n$ ", listener.take());
        }
        finally
        {
            shell.disconnect();
            server.stop(true);
        }
    }
}
