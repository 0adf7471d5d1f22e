// Bridge to a package-private member of the served emoji2 (androidx.emoji2:emoji2): the metadata
// loader of an EmojiCompat.Config, which the app's merged loader (D1.h_2) hands its callback to.
package androidx.emoji2.text;

public final class EmojiConfigAccess {
    private EmojiConfigAccess() {
    }

    public static EmojiCompat.MetadataRepoLoader metadataLoader(EmojiCompat.Config config) {
        return config.getMetadataRepoLoader();
    }
}
