/*
 * Wraps one target object and an integer kind, and serves as many callback types at once: Volley
 * response and error listeners, a Retrofit callback and converter, a Play services task
 * continuation, a menu hover listener and a menu callback. Each callback casts target to the type
 * it needs, so a holder built with one kind of target throws ClassCastException if it is wired to
 * a callback expecting another. then and onResponse(Object) also switch on kind to choose a
 * branch. The int constructor creates a default target for some kinds. buildPacket assembles a
 * byte array and wraps it with kind 19.
 */
package app.ui;

import app.model.SchoolInfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.MenuItemHoverListener;

import com.android.volley.VolleyError;
import com.ralravik.eclass.includes.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.BitmapCache;

import app.core2.ErrorHandler;
import app.core2.ResponseSink;
import app.callback2.StatusCallback;
import app.data.AppDataHelper;
import app.epayment.BadgeHelper;
import app.epayment.MultiPurposeAsyncTask;
import app.home.HomeFragment;
import app.io.ResponseBody;
import app.measurement.MeasurementTask;
import app.dispatch4.JsonModelParser;
import app.reader.util.DelayedRunnable;
import imageloader.SchoolImageLoader;
import app.text.TextViewWrapper;
import app.cache.ImageCache;

import com.android.volley.Response;

import app.menu.MenuEntry;
import app.menu.MenuHost;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.crypto.SecureRandomHolder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.session.Session;
import app.storage.Store;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import app.events.EventResult;

import retrofit2.HttpException;

public final class TaskHolder implements Response.ErrorListener, Response.Listener, MenuItemHoverListener, MenuBuilder.Callback, ResponseSink, Continuation, Callback, Converter {
  /**
   * Selects behaviour only in the int constructor, then and onResponse(Object). Every other
   * callback ignores it.
   */
  public final int kind;
  public Object target;

  public TaskHolder(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  public TaskHolder(int kind) {
    this.kind = kind;
    switch (kind) {
      // Kind 9 leaves target null, so it must be assigned before any callback casts it.
      case 9: return;
      case 17: {
        // The cache is sized at an eighth of the maximum heap in kilobytes. For example, a 256 MiB
        // heap gives 262144 KB, so the cache size is 32768.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        this.target = new BitmapCache(cacheSize, 1);
        return;
      }
      case 22: {
        this.target = new LinkedHashSet();
        return;
      }
      case 23: {
        // With accessOrder true, iteration runs from the least to the most recently accessed
        // entry, which is LRU ordering.
        this.target = new LinkedHashMap(0, 0.75f, true);
        return;
      }
      // Every kind not listed above gets an empty ArrayList.
      default: {
        this.target = new ArrayList();
        return;
      }

    }
  }

  public TaskHolder(ArrayList pendingDownloads) {
    kind = 1;
    // Writes through target throw UnsupportedOperationException. Later changes to the passed list
    // still show through this view.
    this.target = Collections.unmodifiableList(pendingDownloads);

  }

  public TaskHolder(TextView textView) {
    super();
    kind = 4;
    this.target = new TextViewWrapper(textView);
  }

  @Override
  public Object convert(Object value) throws IOException {
    ResponseBody body = (ResponseBody) value;
    // Delegates to the Converter held in target and wraps its result in Optional, so a null
    // conversion becomes Optional.empty().
    Object converted = ((Converter) target).convert(body);
    return Optional.ofNullable(converted);
  }

  @Override
  public void onFailure(String hostname, int port, IOException io, byte[] dn, Map path) {
    ((ErrorHandler) target).handle(hostname, port, io, dn, path);
  }

  /**
   * Removes the handler's callbacks and messages whose token is this menu. This cancels the
   * delayed runnable that onItemHoverEnter posts for the same menu.
   */
  @Override
  public void onItemHoverExit(MenuBuilder menu, MenuItem menuItemImpl) {
    ((MenuHost) target).handler.removeCallbacksAndMessages(menu);
  }

  @Override
  public void onResponse(Call call, retrofit2.Response apiResponse) {
    okhttp3.Response raw = apiResponse.raw();
    CompletableFuture future = (CompletableFuture) target;
    // Success is judged by the raw HTTP status (2xx). Any other status completes the future
    // exceptionally with an HttpException wrapping the response, so waiters see the status rather
    // than a null body.
    if (raw.isSuccessful()) {
      Object body = apiResponse.body();
      future.complete(body);
    } else {
      HttpException httpException = new HttpException(apiResponse);
      future.completeExceptionally(httpException);
    }
  }

  /**
   * Concatenates its fields in this order: one byte, the first two chars of deviceCode (which must
   * have at least two chars), iccid, two random bytes, the session's version and flags, a copy of
   * its key, statusCode, two random bytes, a zero byte, an empty segment and four random bytes.
   * prepare runs before version, flags and key are read.
   */
  public static TaskHolder buildPacket(String deviceCode, long iccid, Session userAgent, short statusCode, JsonModelParser capturedImage) throws UnsupportedEncodingException {
    SecureRandom rnd = SecureRandomHolder.random;

    byte[] kb = new byte[]{0x01};
    byte[] strBytes = new byte[]{(byte) (deviceCode.charAt(0) & 0xFF), (byte) (deviceCode.charAt(1) & 0xFF)};
    // The value is split little-endian into eight bytes. For example, iccid 0x0102 gives 02 01 00
    // 00 00 00 00 00.
    byte[] buf3 = new byte[]{(byte) iccid, (byte) (iccid >> 8), (byte) (iccid >> 16), (byte) (iccid >> 24),
      (byte) (iccid >> 32), (byte) (iccid >> 40), (byte) (iccid >> 48), (byte) (iccid >> 56)};
    byte[] buf4 = new byte[2];
    SecureRandomHolder.getRandom().nextBytes(buf4);

    userAgent.prepare();
    byte[] versionBytes = new byte[]{userAgent.version};
    byte[] flagBytes = new byte[]{userAgent.flags};
    byte[] keyBytes = userAgent.key.clone();
    // The value is split little-endian, so 0x1234 gives 34 12.
    byte[] b = new byte[]{(byte) statusCode, (byte) (statusCode >> 8)};
    byte[] buf5 = new byte[2];
    SecureRandomHolder.getRandom().nextBytes(buf5);

    byte[] empty = new byte[]{};
    byte[] terminator = new byte[]{0x00};
    byte[] emptyCopy = empty.clone();

    byte[] buf6 = new byte[4];
    SecureRandomHolder.getRandom().nextBytes(buf6);

    byte[][] arrs = {kb, strBytes, buf3, buf4, versionBytes, flagBytes, keyBytes, b, buf5, terminator, emptyCopy, buf6};
    // The total length is 1+2+8+2+1+1+2+2+1+0+4 = 24 bytes plus the key length, so a 16-byte key
    // gives 40 bytes.
    int len = 0;
    for (int i = 0; i < arrs.length; i++) {
      byte[] internalFrame = arrs[i];
      len += internalFrame.length;
    }

    byte[] out = null;
    int pos = 0;
    for (int i = 0; i < arrs.length; i++) {
      byte[] internalFrame = arrs[i];
      if (out == null) {
        // The first segment is copied with Arrays.copyOf padded to the full length. Each later
        // segment is then copied in at pos, which ends equal to len.
        out = Arrays.copyOf(internalFrame, len);
        pos = internalFrame.length;
      } else {
        System.arraycopy(internalFrame, 0, out, pos, internalFrame.length);
        pos += internalFrame.length;
      }
    }

    return new TaskHolder(out, 19);
  }

  public void loadImage(String url, ImageView imageView) {
    BitmapCache cache = (BitmapCache) target;
    Bitmap bitmap = cache.get(url);

    // if memory cache not contains bitmap; load from net
    if (bitmap != null) {
      imageView.setImageBitmap(bitmap);
    } else {
      // On a cache miss, the task is given this holder and the view.
      new MultiPurposeAsyncTask(this, imageView).execute(url);
    }
  }

  @Override
  public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
    // The menu view's item goes to its toolbar's listener; a toolbar serving as the support action
    // bar hands it to its window's callback (the activity) as an options item (feature id 0).
    android.view.ViewParent parent = ((ActionMenuView) target).getParent();
    boolean handled = false;
    if (parent instanceof Toolbar) {
      Toolbar toolbar = (Toolbar) parent;
      android.content.Context context = toolbar.getContext();
      // Unwraps ContextWrapper layers until an Activity is reached. If no Activity is found, or
      // the parent is not a Toolbar, the item is reported as unhandled.
      while (context instanceof android.content.ContextWrapper && !(context instanceof android.app.Activity)) {
        context = ((android.content.ContextWrapper) context).getBaseContext();
      }
      if (context instanceof android.app.Activity) {
        handled = ((android.app.Activity) context).onMenuItemSelected(0, item);
      }
    }
    return handled;
  }

  @Override
  public Object then(Task task) {
    try {
      // Kind 14 runs the Callable and ignores the task. Kind 15 saves the event result's value to
      // the store and returns true, or returns false on failure without rethrowing. Every other
      // kind forwards the task's result or exception to the TaskCompletionSource held in the
      // MeasurementTask's second field.
      switch (kind) {
        case 14:
          return ((Callable) target).call();
        case 15: {
          ImageCache cache = (ImageCache) target;
          boolean stored;
          if (task.isSuccessful()) {
            EventResult eventResult = (EventResult) task.getResult();
            ((Store) cache.store).save(eventResult.value);
            stored = true;
          } else {
            task.getException();
            stored = false;
          }
          return stored;
        }
        default: {
          boolean successful = task.isSuccessful();
          MeasurementTask measurementTask = (MeasurementTask) target;
          if (successful) {
            TaskCompletionSource completer = (TaskCompletionSource) measurementTask.second;
            Object result = task.getResult();
            completer.setResult(result);
          } else {
            TaskCompletionSource completer = (TaskCompletionSource) measurementTask.second;
            Exception exception = task.getException();
            completer.setException(exception);
          }
          return null;
        }
      }
    } catch (Throwable thrown) {
      // Any throwable, checked or not, propagates unchanged, even though then declares none.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public void onItemHoverEnter(MenuBuilder menu, MenuItem item) {
    MenuHost host = (MenuHost) this.target;
    Handler handler = host.handler;
    MenuEntry none = null;
    // A null token removes every pending callback and message on this handler, including runnables
    // scheduled for other menus.
    handler.removeCallbacksAndMessages(null);
    ArrayList entries = host.entries;
    int totalEntrySize = entries.size();
    int targetIndex = 0;
    // A linear search finds the entry whose menu is the hovered menu, by identity. A menu not in
    // the list returns without scheduling anything.
    while (true) {
      if (targetIndex >= totalEntrySize) {
        targetIndex = -1;
        break;
      }
      if (menu == ((MenuEntry) entries.get(targetIndex)).menu) {
        break;
      }
      targetIndex++;
    }

    if (targetIndex == -1) {
      return;
    }

    // Picks the entry after the hovered one, or null when the hovered entry is the last.
    targetIndex += 1;
    MenuEntry nextEntry = targetIndex < entries.size() ? (MenuEntry) entries.get(targetIndex) : none;

    DelayedRunnable showRunnable = new DelayedRunnable(3, this, nextEntry, item, menu);
    // The runnable runs 200 ms later in uptime. It is posted with the menu as token, so a hover
    // exit or a later hover enter cancels it first.
    long showTime = SystemClock.uptimeMillis() + 200L;
    host.handler.postAtTime(showRunnable, menu, showTime);
  }

  @Override
  public void onFailure(Call call, Throwable throwable) {
    ((CompletableFuture) target).completeExceptionally(throwable);
  }

  @Override
  public void onMenuModeChange(MenuBuilder subMenu) {
    // The menu view passes a mode change on to the callback set with setMenuCallbacks, which it
    // keeps to itself; its owner (an ActionMenuPresenter) gets the change from the view directly.

  }

  @Override
  public void onResponse(Object arg) {
    switch (kind) {
      case 6:
        JSONObject jsonObject = (JSONObject) arg;
        String emptyUrl = "";

        SchoolImageLoader request = (SchoolImageLoader) target;
        AppDataHelper helper = (AppDataHelper) request.helper;
        SchoolInfo schoolInfo = (SchoolInfo) request.schoolInfo;

        // The response is decrypted before Result is read. Both paths have every '' pair removed
        // and then get the school's intranetUrl prefix. For example, intranetUrl "base" and
        // BadgePath "''/b.png" give "base/b.png".
        JSONObject decrypted = helper.decryptResponse(jsonObject);
        try {
          JSONObject resultObj = decrypted.getJSONObject("Result");
          String badge = resultObj.getString("BadgePath");
          badge = badge.replace("''", "");
          badge = schoolInfo.intranetUrl + badge;

          String banner = resultObj.getString("BannerPath");
          banner = banner.replace("''", "");
          banner = schoolInfo.intranetUrl + banner;

          String url = emptyUrl;
          // WebsiteURL is optional and stays empty when absent. A missing Result, BadgePath or
          // BannerPath leads to onFinish instead of onEvent.
          if (resultObj.has("WebsiteURL")) {
            url = resultObj.getString("WebsiteURL");
          }
          ((StatusCallback) request.callback).onEvent(banner, badge, url);
        } catch (JSONException err) {
          err.printStackTrace();
          ((StatusCallback) request.callback).onFinish();
        }
        return;
      default:
        JSONObject object = (JSONObject) arg;

        object.toString();

        Date currentDate;
        SimpleDateFormat format;
        try {
          currentDate = new Date();
          String methodResult = object.getString("MethodResult");
          // The pattern parses in the device's default time zone and locale.
          format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          Date mutedUntil = format.parse(methodResult);

          Intent intent = new Intent("ReloadBadge");

          // "1" is sent only while the current time is before the parsed time. "0" is sent at that
          // time or after it.
          if (currentDate.compareTo(mutedUntil) > 0) {
            intent.putExtra("GroupMessageMuted", "0");
          } else {
            if (currentDate.compareTo(mutedUntil) < 0) {
              intent.putExtra("GroupMessageMuted", "1");
            } else {
              if (currentDate.compareTo(mutedUntil) == 0) {
                intent.putExtra("GroupMessageMuted", "0");
              }
            }
          }
          // The broadcast is sent only when MethodResult was present and parsed. A JSON or parse
          // error sends nothing.
          LocalBroadcastManager.getInstance((MyApplication) ((BadgeHelper) target).context).sendBroadcast(intent);

        } catch (JSONException err) {
          err.printStackTrace();
        } catch (ParseException err) {
          err.printStackTrace();
        }
        return;
    }
  }

  /**
   * Any Volley error makes the HomeFragment reload with false.
   */
  @Override
  public void onErrorResponse(VolleyError volleyError) {
    ((HomeFragment) target).loadData(false);
  }

  // Rethrows checked exceptions (e.g. from Callable.call()) without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original throwable is thrown as is. The
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
