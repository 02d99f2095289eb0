package RalbeNor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelSession;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.channel.ChannelPipedInputStream;
import org.apache.sshd.common.session.ConnectionService;
import org.apache.sshd.common.util.buffer.Buffer;

/**
 * SSH client session (RFC 4252/4253 through the Apache MINA SSHD client) with the channel
 * operations of RFC 4254 sent as plain channel requests: a "session" channel, "pty-req",
 * "window-change" and the session requests ("shell", "exec", ...). connect(host, port, user,
 * password) logs in by password and runs openSession. Output is read by readInput, reported raw to
 * onRawOutput and, with StripANSI, through an EscapeSequenceFilter to onOutputReceived.
 * Settings: TerminalType, TerminalWidth, TerminalHeight, TerminalModes (hex of the RFC 4254
 * encoded modes), Timeout (seconds) and StripANSI (in subclasses).
 */
public abstract class BaseSession extends ComponentBase implements Constants
{
    private static final byte[] DEFAULT_MODES = { 0 };

    protected final Object lock = new Object();
    protected ChannelSession channel;
    protected boolean usePty;
    protected boolean promptReceived;
    protected String terminalType = "vt100";
    protected int terminalWidth = 80;
    protected int terminalHeight = 24;
    protected int terminalPixels = 0;
    protected byte[] terminalModes = DEFAULT_MODES;

    private boolean stripAnsi;
    private EscapeSequenceFilter filter = new EscapeSequenceFilter();
    private SshClient client;
    private ClientSession session;
    private String host;
    private int port;
    private String user;
    private String password;
    private long timeoutMillis = 30000;

    /** The provider and socket factory objects are not used by the SSH client. */
    public BaseSession(Object connectionProvider, Object socketFactory)
    {
    }

    /** Connects, logs in and opens the session (for a ShellSession: the shell, up to its prompt). */
    public void connect(String host, int port, String user, String password)
    {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        openSession();
    }

    /** Sends command and a line ending, then reads output until the prompt is seen again. */
    public void sendCommand(String command)
    {
        synchronized (lock)
        {
            promptReceived = false;
            send(StringCodec.toBytes(command + getLineEnding()));
            while (!promptReceived)
            {
                readInput();
            }
        }
    }

    public void disconnect()
    {
        try
        {
            if (channel != null) channel.close(true);
            if (session != null) session.close(true);
            if (client != null) client.stop();
        }
        finally
        {
            channel = null;
            session = null;
            client = null;
        }
    }

    /** The base class reports to no listener; subclasses keep the listeners they call. */
    public void setListener(Object listener)
    {
    }

    /** Closes the connection and restores the default settings. */
    public void reset()
    {
        disconnect();
        usePty = false;
        promptReceived = false;
        terminalType = "vt100";
        terminalWidth = 80;
        terminalHeight = 24;
        terminalPixels = 0;
        terminalModes = DEFAULT_MODES;
        stripAnsi = false;
        filter = new EscapeSequenceFilter();
        timeoutMillis = 30000;
    }

    @Override
    protected String handleProperty(StreamProperty property)
    {
        if (property.is("TerminalType"))
        {
            if (property.isGet()) return terminalType;
            terminalType = property.getValue();
        }
        else if (property.is("TerminalWidth"))
        {
            if (property.isGet()) return "" + terminalWidth;
            terminalWidth = StringUtil.toInt(property.getValue(), terminalWidth);
        }
        else if (property.is("TerminalHeight"))
        {
            if (property.isGet()) return "" + terminalHeight;
            terminalHeight = StringUtil.toInt(property.getValue(), terminalHeight);
        }
        else if (property.is("TerminalModes"))
        {
            if (property.isGet()) return ByteUtils.toHex(terminalModes);
            terminalModes = ByteUtils.fromHex(property.getValue().trim());
        }
        else if (property.is("Timeout"))
        {
            if (property.isGet()) return "" + timeoutMillis / 1000;
            timeoutMillis = 1000L * StringUtil.toInt(property.getValue(), 30);
        }
        else
        {
            return super.handleProperty(property);
        }
        return "";
    }

    /** Connects to host:port and authenticates user by password. */
    protected void openSession()
    {
        if (host == null) throw new CodecException("No SSH host: call connect(host, port, user, password).");
        try
        {
            promptReceived = false;
            filter = new EscapeSequenceFilter();
            client = SshClient.setUpDefaultClient();
            client.start();
            session = client.connect(user, host, port).verify(timeoutMillis).getSession();
            session.addPasswordIdentity(password);
            session.auth().verify(timeoutMillis);
            onInfo(0, "Logged in to " + host + ":" + port + " as " + user + ".");
        }
        catch (IOException e)
        {
            onError(1, CodecException.describe(e));
            throw new CodecException(e);
        }
    }

    /** Opens a channel of the given type; only "session" channels are supported. */
    protected ChannelSession openChannel(String type)
    {
        if (!"session".equals(type)) throw new CodecException("Unsupported channel type: " + type);
        try
        {
            ChannelSession result = new ChannelSession();
            session.getService(ConnectionService.class).registerChannel(result);
            result.setRedirectErrorStream(true);
            result.open().verify(timeoutMillis);
            if (result.getInvertedOut() instanceof ChannelPipedInputStream)
            {
                ((ChannelPipedInputStream) result.getInvertedOut()).setTimeout(timeoutMillis);
            }
            return result;
        }
        catch (IOException e)
        {
            throw new CodecException(e);
        }
    }

    /** RFC 4254 section 6.2: terminal type, size in characters and pixels, encoded modes. */
    protected void requestPty(ChannelSession target, String term, int cols, int rows, int pixels, String modes)
    {
        Buffer buffer = newRequest(target, "pty-req");
        buffer.putString(term);
        buffer.putUInt(cols);
        buffer.putUInt(rows);
        buffer.putUInt(pixels);
        buffer.putUInt(pixels);
        buffer.putBytes(StringCodec.toBytes(modes));
        write(target, buffer);
    }

    /** RFC 4254 section 6.7. */
    protected void resizeTerminal(ChannelSession target, int cols, int rows, int pixels)
    {
        Buffer buffer = newRequest(target, "window-change");
        buffer.putUInt(cols);
        buffer.putUInt(rows);
        buffer.putUInt(pixels);
        buffer.putUInt(pixels);
        write(target, buffer);
    }

    /** A channel request with an optional string argument (the command of "exec", ...). */
    protected void sendRequest(ChannelSession target, String request, String data)
    {
        Buffer buffer = newRequest(target, request);
        if (data != null) buffer.putString(data);
        write(target, buffer);
    }

    /** Reads the next chunk of output; a closed channel or a timeout is an error. */
    protected void readInput()
    {
        byte[] chunk = new byte[8192];
        int n;
        try
        {
            InputStream in = channel.getInvertedOut();
            n = in.read(chunk);
        }
        catch (IOException e)
        {
            throw new CodecException(e);
        }
        if (n < 0) throw new CodecException("The SSH channel was closed.");
        byte[] raw = Arrays.copyOf(chunk, n);
        onRawOutput(raw);
        onOutputReceived(stripAnsi ? filter.filter(raw) : raw);
    }

    /** Runs after opening; when no channel was opened the connection is dropped. */
    protected void finishOpen()
    {
        if (channel == null) disconnect();
    }

    public String getTerminalType()
    {
        return terminalType;
    }

    public boolean isStripAnsi()
    {
        return stripAnsi;
    }

    public void setStripAnsi(boolean stripAnsi)
    {
        this.stripAnsi = stripAnsi;
    }

    public void send(byte[] data)
    {
        try
        {
            OutputStream out = channel.getInvertedIn();
            out.write(data);
            out.flush();
        }
        catch (IOException e)
        {
            throw new CodecException(e);
        }
    }

    /** What a terminal sends for Enter: a pty that got "\r\n" would run a second, empty command. */
    public String getLineEnding()
    {
        return "\r";
    }

    public void onInfo(int code, String message)
    {
    }

    public void onDebug(int code, String message)
    {
    }

    public void onError(int code, String message)
    {
    }

    public void onRawOutput(byte[] data)
    {
    }

    public void onOutputReceived(byte[] data)
    {
    }

    private Buffer newRequest(ChannelSession target, String request)
    {
        Buffer buffer = session.createBuffer(SshConstants.SSH_MSG_CHANNEL_REQUEST);
        buffer.putUInt(target.getRecipient());
        buffer.putString(request);
        buffer.putBoolean(false);
        return buffer;
    }

    private void write(ChannelSession target, Buffer buffer)
    {
        try
        {
            target.writePacket(buffer);
        }
        catch (IOException e)
        {
            throw new CodecException(e);
        }
    }
}
