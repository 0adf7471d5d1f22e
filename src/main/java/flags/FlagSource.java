package flags;

/** Marks a provider of flags. */
public interface FlagSource {
}
