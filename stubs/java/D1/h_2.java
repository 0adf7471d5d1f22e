// Stand-in for an R8 lambda group of emoji2's background loader (minified D1.h_2; no served release
// has it). Kind 11: loads the default EmojiCompat metadata for the owner's context on the executor's
// thread, hands it (or the failure) to the callback, then shuts the executor down.
package D1;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiConfigAccess;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;

import java.util.concurrent.ThreadPoolExecutor;

import app.service.ServiceRegistrarInitializer;

public final class h_2 implements Runnable {
    private final Object owner;
    private final Object callback;
    private final Object executor;
    private final int kind;

    public h_2(Object owner, Object callback, Object executor, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind but 11 returns without doing anything in this stub. A merged lambda class
        // instead runs the body that belongs to that kind.
        if (kind != 11) {
            return;
        }
        EmojiCompat.MetadataRepoLoaderCallback loaderCallback = (EmojiCompat.MetadataRepoLoaderCallback) callback;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        try {
            Context context = ((ServiceRegistrarInitializer) owner).context;
            FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            config.setLoadingExecutor(pool);
            EmojiConfigAccess.metadataLoader(config).load(new EmojiCompat.MetadataRepoLoaderCallback() {
                @Override
                public void onLoaded(MetadataRepo metadataRepo) {
                    try {
                        loaderCallback.onLoaded(metadataRepo);
                    } finally {
                        pool.shutdown();
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        loaderCallback.onFailed(throwable);
                    } finally {
                        pool.shutdown();
                    }
                }
            });
        } catch (Throwable t) {
            loaderCallback.onFailed(t);
            pool.shutdown();
        }
    }
}
