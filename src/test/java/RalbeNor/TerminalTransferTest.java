package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminalTransferTest
{
    @TempDir
    Path dir;

    @Test
    void filterStripsCapturedTerminalBytesAcrossChunks()
    {
        String captured = "\u001b]0;user@host: ~\u0007\u001b[?2004huser@host:~$ ls\r\n\u001b[?2004l\r"
                + "\u001b[0m\u001b[01;34mdir\u001b[0m  \"file\".txt\r\n\u001b]2;vim\u0007\u001b[2J\u001b[1;1Hx";
        byte[] bytes = captured.getBytes(StandardCharsets.ISO_8859_1);
        EscapeSequenceFilter filter = new EscapeSequenceFilter();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += 7)
        {
            out.writeBytes(filter.filter(java.util.Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 7))));
        }
        assertEquals("user@host:~$ ls\r\n\rdir  \"file\".txt\r\nx", out.toString(StandardCharsets.ISO_8859_1));
    }

    @Test
    void transferRefusesAndResumesDownload() throws Exception
    {
        File file = dir.resolve("data.txt").toFile();
        Files.writeString(file.toPath(), "hello ");
        FileTransferState state = new FileTransferState("data.txt", null);
        assertEquals(1108, assertThrows(CodecException.class, () -> state.openLocalFile(file.getPath(), false)).getCode());
        state.setStart(6);
        File missing = dir.resolve("missing.txt").toFile();
        assertEquals(1107, assertThrows(CodecException.class, () -> state.openLocalFile(missing.getPath(), false)).getCode());
        assertFalse(missing.exists());
        assertEquals(306, assertThrows(CodecException.class, () -> new FileTransferState("d", null).openLocalFile(dir.toString(), true)).getCode());
        assertEquals(1107, assertThrows(CodecException.class, () -> FileTransferState.openUploadFile(missing.getPath(), new long[1], 0)).getCode());

        state.openLocalFile(file.getPath(), false);
        state.getFileOut().write("world".getBytes());
        state.close();
        assertTrue(state.isClosed());
        assertEquals("hello world", Files.readString(file.toPath()));

        long[] size = new long[1];
        try (InputStream in = FileTransferState.openUploadFile(file.getPath(), size, 6))
        {
            assertEquals(11, size[0]);
            assertEquals("world", new String(in.readAllBytes()));
        }
        FileTransferState fresh = new FileTransferState("data.txt", null);
        fresh.openLocalFile(file.getPath(), true);
        fresh.getFileOut().write("new".getBytes());
        fresh.close();
        assertEquals("new", Files.readString(file.toPath()));
    }

    @Test
    void progressEventsOverKnownInput()
    {
        List<String> events = new ArrayList<>();
        ProgressInputStream[] stream = new ProgressInputStream[1];
        EventSink sink = (done, data) -> {
            events.add(done + ":" + (data == null ? null : new String(data, StandardCharsets.UTF_8)));
            assertEquals(125, assertThrows(CodecException.class, () -> stream[0].setContentType("text/plain")).getCode());
        };
        stream[0] = new ProgressInputStream(sink, "abcdefghij");
        stream[0].setChunkSize(4);
        assertEquals(10, stream[0].run());
        assertEquals(List.of("4:null", "8:null", "10:null"), events);

        events.clear();
        stream[0].config("WriteToProgressEvent=true");
        assertEquals("true", stream[0].config("writetoprogressevent"));
        stream[0].config("MergeExtractedData=True");
        assertEquals("true", stream[0].config("MergeExtractedData"));
        stream[0].setInputStream(new java.io.ByteArrayInputStream("0123456".getBytes()));
        assertEquals(7, stream[0].run());
        assertEquals(List.of("4:0123", "7:456"), events);
        stream[0].setContentType(" text/plain ");

        List<String> slices = new ArrayList<>();
        ProgressInputStream slice = new ProgressInputStream((EventSink) (done, data) -> slices.add(new String(data)), "");
        slice.setChunkSize(4);
        slice.config("WriteToProgressEvent=true");
        slice.run();
        slice.writeBytes("xxabcdxx".getBytes(), 2, 4);
        assertEquals(List.of("abcd"), slices);
    }
}
