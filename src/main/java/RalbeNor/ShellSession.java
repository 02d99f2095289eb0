/*
 * Runs an interactive shell over a session channel, optionally with a pseudo-terminal, and can
 * wait for a shell prompt before openSession returns. The prompt texts, the auto-answered extra
 * user and password prompts, and a prompt regex are set and read as named properties through
 * handleProperty. Incoming output goes first to the ShellListener, if there is one.
 * onOutputReceived then matches it, through a line buffer, against the configured prompts and sets
 * the promptReceived flag that the open loop waits on. The constructor and reset both restore the
 * defaults from initState.
 */
package RalbeNor;

import java.util.regex.Pattern;

public class ShellSession
        extends BaseSession {
    /**
     * Prompt bytes that received output is matched against; when empty, byte matching is off.
     */
    private byte[] shellPrompt = EMPTY_BYTES;
    /**
     * When output matches extraUserPrompt, extraUser is sent, and the password pair works the same
     * way.
     */
    private byte[] extraUserPrompt = EMPTY_BYTES;
    private byte[] extraUser = EMPTY_BYTES;
    private byte[] extraPasswordPrompt = EMPTY_BYTES;
    private byte[] extraPassword = EMPTY_BYTES;
    /**
     * A case-insensitive regex alternative to shellPrompt; when empty or null, regex matching is
     * off.
     */
    private String shellPromptExpression = "";
    private LineBuffer lineBuffer = new LineBuffer();
    private ShellListener listener = null;

    public ShellSession(Object connectionProvider, Object socketFactory) {
        super(connectionProvider, socketFactory);
        // A provider that implements ShellListener also receives the output and log callbacks.
        if (connectionProvider instanceof ShellListener) {
            this.listener = (ShellListener) connectionProvider;
        }
        initState();
    }

    private void initState() {
        this.shellPrompt = EMPTY_BYTES;
        // Defaults are a pseudo-terminal of type vt100, every prompt and answer cleared, and a
        // fresh line buffer.
        this.usePty = true;
        this.terminalType = "vt100";
        this.extraUserPrompt = EMPTY_BYTES;
        this.extraUser = EMPTY_BYTES;
        this.extraPasswordPrompt = EMPTY_BYTES;
        this.extraPassword = EMPTY_BYTES;
        this.shellPromptExpression = "";
        this.lineBuffer = new LineBuffer();
    }

    @Override
    public void setListener(Object listener) {
        // A listener of any other type leaves the previous ShellListener in place, though the base
        // class still receives it.
        if (listener instanceof ShellListener) {
            this.listener = (ShellListener) listener;
        }
        super.setListener(listener);
    }

    @Override
    public void reset() {
        super.reset();
        initState();
    }

    @Override
    protected String handleProperty(StreamProperty property) {
        if (property.is("ShellPrompt")) {
            // For each property, a get returns the current value as text, while a set stores the
            // new value and returns an empty string.
            if (property.isGet()) {
                return StringCodec.toText(this.shellPrompt);
            }
            this.shellPrompt = StringCodec.toBytes(property.getValue());
        } else if (property.is("ShellPromptExpression")) {
            if (property.isGet()) {
                return this.shellPromptExpression;
            }
            this.shellPromptExpression = property.getValue();
        } else if (property.is("ExtraUserPrompt")) {
            if (property.isGet()) {
                return StringCodec.toText(this.extraUserPrompt);
            }
            this.extraUserPrompt = StringCodec.toBytes(property.getValue());
        } else if (property.is("ExtraUser")) {
            if (property.isGet()) {
                return StringCodec.toText(this.extraUser);
            }
            this.extraUser = StringCodec.toBytes(property.getValue());
        } else if (property.is("ExtraPasswordPrompt")) {
            if (property.isGet()) {
                return StringCodec.toText(this.extraPasswordPrompt);
            }
            this.extraPasswordPrompt = StringCodec.toBytes(property.getValue());
        } else if (property.is("ExtraPassword")) {
            if (property.isGet()) {
                return StringCodec.toText(this.extraPassword);
            }
            this.extraPassword = StringCodec.toBytes(property.getValue());
        } else if (property.is("UpdateTerminalSize") && property.isGet()) {
            if (this.usePty) {
                resizeTerminal(this.channel, this.terminalWidth, this.terminalHeight, this.terminalPixels);
            }
        } else if (property.is("StripANSI")) {
            if (property.isGet()) {
                return this.isStripAnsi() ? "True" : "False";
            }
            setStripAnsi(property.getBoolean());
        } else {
            return super.handleProperty(property);
        }
        return "";
    }

    @Override
    protected void openSession() {
        // The whole open runs under lock, and finishOpen runs even if a step throws.
        synchronized (lock) {
            try {
                super.openSession();
                this.channel = openChannel("session");
                if (this.usePty) {
                    requestPty(this.channel, this.getTerminalType(), this.terminalWidth, this.terminalHeight,
                            this.terminalPixels, StringCodec.toText(this.terminalModes));
                }
                sendRequest(this.channel, "shell", null);
                // Wait for the shell prompt before returning.
                if (this.shellPrompt.length > 0 ||
                        (this.shellPromptExpression != null && this.shellPromptExpression.length() > 0)) {
                    // The loop exits when onOutputReceived sets promptReceived. With no prompt
                    // configured, the loop is skipped and openSession returns right after the
                    // shell request.
                    while (!this.promptReceived) {
                        readInput();
                    }
                }
            } finally {
                finishOpen();
            }
        }
    }

    @Override
    public void onInfo(int code, String message) {
        if (this.listener != null) {
            this.listener.info(code, message);
        }
    }

    @Override
    public void onDebug(int code, String message) {
        if (this.listener != null) {
            this.listener.debug(code, message);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (this.listener != null) {
            this.listener.error(code, message);
        }
    }

    @Override
    public void onRawOutput(byte[] data) {
        if (this.listener != null) {
            this.listener.rawOutput(data);
        }
    }

    @Override
    public void onOutputReceived(byte[] data) {
        // The listener sees every chunk, whether or not prompt matching is on.
        if (this.listener != null) {
            this.listener.output(data);
        }
        if (this.shellPrompt.length > 0 ||
                (this.shellPromptExpression != null && this.shellPromptExpression.length() > 0)) {
            this.lineBuffer.append(data);
            // The user prompt is tested first, then the password prompt. Only when neither matches
            // is promptReceived reassigned, so a later chunk that matches nothing sets it back to
            // false.
            if (matchesBytes(this.lineBuffer.contents(), this.extraUserPrompt)) {
                send(withLineEnding(this.extraUser));
            } else if (matchesBytes(this.lineBuffer.contents(), this.extraPasswordPrompt)) {
                send(withLineEnding(this.extraPassword));
            } else {
                this.promptReceived = matchesBytes(this.lineBuffer.contents(), this.shellPrompt) ||
                        matchesPattern(this.lineBuffer.contents(), this.shellPromptExpression);
            }
            this.lineBuffer.advance(data);
        }
    }

    /**
     * Appends the line ending unless the text already ends with it. With a \r\n ending, user
     * becomes user\r\n, and user\r\n stays as it is.
     */
    private byte[] withLineEnding(byte[] data) {
        String text = StringCodec.toText(data);
        if (!text.endsWith(this.getLineEnding())) {
            text = text + this.getLineEnding();
        }
        return StringCodec.toBytes(text);
    }

    // Also retries the match with trailing spaces removed.
    private boolean matchesBytes(byte[] input, byte[] pattern) {
        // An empty pattern never matches, so unset prompts trigger nothing.
        if (pattern.length <= 0) {
            return false;
        }
        boolean found = LineBuffer.endsWith(input, pattern);
        if (!found) {
            int len = input.length;
            // Byte 32 is the ASCII space. For 7 bytes whose last byte is a space, the retry tests
            // the first 6. Input that is all spaces, or that has no trailing space, gets no retry.
            while (len > 0 && input[len - 1] == 32) {
                len--;
            }
            if (len > 0 && len < input.length) {
                byte[] trimmed = new byte[len];
                System.arraycopy(input, 0, trimmed, 0, len);
                found = LineBuffer.endsWith(trimmed, pattern);
            }
        }
        return found;
    }

    private boolean matchesPattern(byte[] input, String pattern) {
        if (pattern != null && pattern.length() > 0) {
            // A new case-insensitive matcher is built on each call and applied to the bytes
            // decoded as text.
            return new PatternMatcher(pattern, Pattern.CASE_INSENSITIVE).matches(StringCodec.toText(input));
        }
        return false;
    }
}
