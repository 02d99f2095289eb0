package RalbeNor;

/** Receiver of the parts a translator hands on; translators that need none ignore it. */
public interface Sink
{
}
