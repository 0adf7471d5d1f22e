// Stand-in for a media3 audio sink of the minified package M0: keeps the chunks it is given, in
// order; the last one ends the stream.
package M0;

import W2.AudioChunk;

import java.util.ArrayList;
import java.util.List;

public class AudioChunkSink {
    public final List<AudioChunk> chunks = new ArrayList<>();
    public boolean ended;

    public synchronized void submit(AudioChunk chunk, boolean last) {
        chunks.add(chunk);
        ended = last;
    }
}
