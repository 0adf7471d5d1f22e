package app.dispatch4;

import com.android.volley.Response;
import app.apply.CollectionFactory;
import app.background.ApplyResultDialog;
import app.callbacks.ObjectFactory;
import app.compat.PlatformCallbacks;
import app.compat.ShapeAppearanceBuilder;
import app.containers.ContainerFactory;
import app.encoding.ProtoWritable;
import app.errors.FailingFactory;
import app.groupmessage.MessagingFragment;
import app.json.JsonFailure;
import com.bumptech.glide.request.Request;
import app.model.BilingualItem;
import app.model.TemperatureRecord;
import com.bumptech.glide.module.AppGlideModule;
import app.proto.ByteSequence;
import app.proto.CodedWriter;
import app.proto.ProtoConstants;
import app.providers.ContextProvider;
import app.reflection.ReflectionSupport;
import app.registry.RegistryInit;
import com.bumptech.glide.util.GlideSuppliers;
import app.support.RecordHelper;
import app.tasks.FrameworkConnectivityMonitor;
import app.temperature.ApplyTemperatureFragment;
import com.google.gson.reflect.TypeToken;
import app.typeutil.EnumMapFactory;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ReflectionAccessFilterHelper;
import com.google.android.gms.tasks.Task;
import app.work.TaskListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Trace;
import android.preference.PreferenceManager;

import com.ralravik.eclass.calendar.DateEventService;
import com.ralravik.eclass.includes.MyApplication;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadDispatcher implements Response.Listener, GlideSuppliers.GlideSupplier, ProtoWritable {

    public static volatile PayloadDispatcher instance;
    public final int kind;
    public final Object payload;
    public Object extra;
    public boolean flag;

    public PayloadDispatcher(int kind, Object extra, Object payload, boolean flag) {
        this.kind = kind;
        this.extra = extra;
        this.payload = payload;
        this.flag = flag;
    }

    public static String instantiationError(Class type) {
        int modifiers = type.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " + type.getName();
        } else if (Modifier.isAbstract(modifiers)) {
            return "Abstract classes can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Class name: " + type.getName();
        } else {
            return null;
        }
    }

    public static PayloadDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (PayloadDispatcher.class) {
                if (instance == null) {
                    instance = new PayloadDispatcher(context.getApplicationContext(), '\u0000');
                }
            }
        }
        return instance;
    }

    public final boolean unregister(Request target) {
        if (target == null) {
            return true;
        }
        boolean removed = ((Set) this.payload).remove(target);
        boolean removedExtra = ((HashSet) this.extra).remove(target);
        if (removed || removedExtra) {
            target.clear();
            return true;
        }
        return false;
    }

    public PayloadDispatcher(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.flag = false;
                this.payload = context;
                return;
            default: {
                this.extra = new HashSet<>();
                ContextProvider provider = new ContextProvider(context, 5);
                GlideSuppliers.GlideSupplier supplier = GlideSuppliers.memorize(provider);
                ReceiverConnectivityListener listener = new ReceiverConnectivityListener(this);
                this.payload = new FrameworkConnectivityMonitor(supplier, listener);
                return;
            }
        }
    }

    public final ObjectConstructor newInstanceCreator(TypeToken typeToken) {
        Map instanceCreatorMap = (Map) this.payload;
        Type type = typeToken.getType();
        if (instanceCreatorMap.get(type) != null) {
            throw new ClassCastException();
        } else {
            Class rawType = typeToken.getRawType();
            if (instanceCreatorMap.get(rawType) != null) {
                throw new ClassCastException();
            } else {
                ObjectConstructor creator = null;
                if (EnumSet.class.isAssignableFrom(rawType)) {
                    creator = new ObjectFactory(type, 24);
                } else if (rawType == EnumMap.class) {
                    creator = new EnumMapFactory(type);
                }

                if (creator != null) {
                    return creator;
                } else {
                    ReflectionAccessFilterHelper.getFilterResult((List) this.extra, rawType);
                    // Prefer the type's own no-args constructor when it is not abstract
                    if (!Modifier.isAbstract(rawType.getModifiers())) {
                        Constructor constructor;
                        try {
                            constructor = rawType.getDeclaredConstructor();
                        } catch (NoSuchMethodException e) {
                            constructor = null;
                        }
                        if (constructor != null) {
                            RecordHelper recordHelper = ReflectionSupport.helper;
                            String failure;
                            try {
                                constructor.setAccessible(true);
                                failure = null;
                            } catch (Exception e) {
                                StringBuilder message = new StringBuilder("Failed making constructor '");
                                message.append(ReflectionSupport.describe(constructor));
                                message.append("' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: ");
                                message.append(e.getMessage());
                                failure = message.toString();
                            }
                            if (failure != null) {
                                creator = new JsonFailure(failure, 2);
                            } else {
                                creator = new ObjectFactory(constructor, 25);
                            }
                        }
                        if (creator != null) {
                            return creator;
                        }
                    }

                    if (Collection.class.isAssignableFrom(rawType)) {
                        if (SortedSet.class.isAssignableFrom(rawType)) {
                            return new ContainerFactory(19);
                        } else if (Set.class.isAssignableFrom(rawType)) {
                            return new CollectionFactory(20);
                        } else if (Queue.class.isAssignableFrom(rawType)) {
                            return new PlatformCallbacks(20);
                        } else {
                            return new ContainerFactory(20);
                        }
                    } else if (Map.class.isAssignableFrom(rawType)) {
                        if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                            return new CollectionFactory(21);
                        } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                            return new PlatformCallbacks(21);
                        } else if (SortedMap.class.isAssignableFrom(rawType)) {
                            return new ContainerFactory(21);
                        } else {
                            if (type instanceof ParameterizedType) {
                                Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                                keyType = $Gson$Types.canonicalize(keyType);
                                Class keyClass = $Gson$Types.getRawType(keyType);
                                // Maps whose keys are not strings get their own creator
                                if (!String.class.isAssignableFrom(keyClass)) {
                                    return new CollectionFactory(22);
                                }
                            }
                            return new PlatformCallbacks(22);
                        }
                    } else {
                        String error = instantiationError(rawType);
                        if (error != null) {
                            return new JsonFailure(error, 1);
                        } else {
                            ObjectConstructor fallback;
                            if (this.flag) {
                                fallback = new ObjectFactory(rawType, 23);
                            } else {
                                StringBuilder message = new StringBuilder();
                                message.append("Unable to create instance of ");
                                message.append(rawType);
                                message.append("; usage of JDK Unsafe is disabled. Registering an InstanceCreator or a TypeAdapter for this type, adding a no-args constructor, or enabling usage of JDK Unsafe may fix this problem.");
                                fallback = new FailingFactory(message.toString(), false);
                            }
                            return fallback;
                        }
                    }
                }
            }
        }
    }

    public final void enqueue(TaskListener taskExecutor) {
        synchronized (this.payload) {
            if ((ArrayDeque) this.extra == null) {
                this.extra = new ArrayDeque();
            }

            ((ArrayDeque) this.extra).add(taskExecutor);
        }
    }

    public final void drainQueue(Task task) {
        synchronized (this.payload) {
            if (((ArrayDeque) this.extra != null) && !this.flag) {
                this.flag = true;
            } else {
                return;
            }
        }

        while (true) {
            TaskListener taskExecutor;
            synchronized (this.payload) {
                taskExecutor = (TaskListener) ((ArrayDeque) this.extra).poll();
                if (taskExecutor == null) {
                    this.flag = false;
                    return;
                }
            }

            taskExecutor.handle(task);
        }
    }

    @Override
    public final Object get() {
        if (this.flag) {
            throw new IllegalStateException("Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!");
        } else {
            Trace.beginSection("Glide registry");
            this.flag = true;

            try {
                return RegistryInit.create((com.bumptech.glide.Glide) this.payload, (ArrayList) this.extra);
            } finally {
                this.flag = false;
                Trace.endSection();
            }
        }
    }

    @Override
    public void writeTo(CodedWriter dest) throws IOException {
        ByteSequence defaultBytes = ProtoConstants.defaultBytes;
        ByteSequence groupItemIdBuf = ByteSequence.fromString((String) this.payload);
        ByteSequence itemIdBuf = ByteSequence.fromString((String) this.extra);

        dest.writeTag(8, 2);

        int size = 0;
        size += CodedWriter.tagSize(1);
        size += CodedWriter.intValueSize(3);
        size += CodedWriter.bytesFieldSize(2, groupItemIdBuf);
        size += CodedWriter.bytesFieldSize(3, itemIdBuf);
        size += CodedWriter.tagSize(4) + 1;

        // Length prefix of the nested record
        dest.writeLength(size);

        dest.writeIntField(1, 3);
        dest.writeBytesField(2, groupItemIdBuf);
        dest.writeBytesField(3, itemIdBuf);

        dest.writeTag(4, 0);
        dest.writeRawValue(this.flag ? 1 : 0);
    }

    public PayloadDispatcher(String payload, String extra, boolean flag) {
        this.kind = 9;
        this.payload = payload;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public void onResponse(Object resp) {
        switch (this.kind) {
            case 3: {
                JSONObject response = (JSONObject) resp;
                BilingualItem studentInfo = (BilingualItem) this.payload;
                DateEventService service = (DateEventService) this.extra;
                JSONObject decoded = service.apiClient.decryptResponse(response);

                try {
                    JSONObject result = decoded.getJSONObject("Result");
                    JSONArray events = result.getJSONArray("Event");
                    JSONArray cycleDays = result.getJSONArray("CycleDay");
                    DateEventService.insertEvents(service, events, studentInfo.typeCode);
                    DateEventService.insertCycleDays(service, cycleDays, studentInfo.typeCode);
                    if (this.flag) {
                        Intent intent = new Intent();
                        intent.setAction("refresh calendar");
                        service.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 5: {
                JSONObject response = (JSONObject) resp;
                ApplyTemperatureFragment fragment = (ApplyTemperatureFragment) this.extra;
                fragment.submitButton.setEnabled(true);
                fragment.loadingDialog.dismiss();
                JSONObject decoded = fragment.jsonConverter.decryptResponse(response);
                response.toString();

                try {
                    JSONObject result = decoded.getJSONObject("Result");
                    boolean success = result.getBoolean("Result");
                    String recordId = result.getString("RecordID");
                    if (success && recordId != null) {
                        TemperatureRecord record = (TemperatureRecord) this.payload;
                        if (this.flag) {
                            record.temperatureValue = null;
                        }

                        if (Integer.parseInt(recordId) > 0) {
                            JSONObject request = fragment.requestFactory.buildSubmitBodyTemperatureRequest(record, fragment.student, fragment.account, fragment.sessionId);
                            fragment.sendRecordRequest(request, success);
                        } else {
                            fragment.submitButton.setEnabled(true);
                            fragment.loadingDialog.dismiss();
                            (new ApplyResultDialog()).show(fragment.getActivity().getSupportFragmentManager(), null);
                        }
                    } else {
                        fragment.submitButton.setEnabled(true);
                        fragment.loadingDialog.dismiss();
                        (new ApplyResultDialog()).show(fragment.getActivity().getSupportFragmentManager(), null);
                    }
                } catch (JSONException e) {
                    (new ApplyResultDialog()).show(fragment.getActivity().getSupportFragmentManager(), null);
                    e.printStackTrace();
                }
                break;
            }
            default: {
                JSONObject response = (JSONObject) resp;
                ShapeAppearanceBuilder source = (ShapeAppearanceBuilder) this.extra;
                String prefix = (String) this.payload;

                try {
                    response.toString();
                    String returnResult = response.optString("ReturnResult");
                    if ("Y".equalsIgnoreCase(returnResult)) {
                        JSONObject result = response.optJSONObject("Result");
                        if (result != null) {
                            String messageEng = result.optString("MessageEng", "");
                            String messageChi = result.optString("MessageChi", "");
                            JSONArray nonOfficeHours = result.getJSONArray("NonOfficeHour");
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences((MyApplication) source.bottomLeftCornerSize).edit();
                            long fetchTime = System.currentTimeMillis();
                            editor.putLong(prefix + "_non_office_hour_last_fetch_timestamp", fetchTime);
                            int index;
                            if (nonOfficeHours.length() > 0) {
                                editor.putInt(prefix + "_non_office_hour_count", nonOfficeHours.length());

                                // At most two periods are stored
                                for (index = 0; index < nonOfficeHours.length(); ++index) {
                                    if (index >= 2) {
                                        break;
                                    }

                                    JSONObject period = nonOfficeHours.getJSONObject(index);
                                    String start = period.optString("NonOfficeHourStartTimestamp", "0");
                                    String end = period.optString("NonOfficeHourEndTimestamp", "0");
                                    editor.putString(prefix + "_non_office_hour_start_timestamp_" + index, start);
                                    editor.putString(prefix + "_non_office_hour_end_timestamp_" + index, end);
                                }

                                if (nonOfficeHours.length() < 2) {
                                    for (index = nonOfficeHours.length(); index < 2; ++index) {
                                        editor.remove(prefix + "_non_office_hour_start_timestamp_" + index);
                                        editor.remove(prefix + "_non_office_hour_end_timestamp_" + index);
                                    }
                                }
                            } else {
                                editor.remove(prefix + "_non_office_hour_count");

                                for (index = 0; index < 2; ++index) {
                                    editor.remove(prefix + "_non_office_hour_start_timestamp_" + index);
                                    editor.remove(prefix + "_non_office_hour_end_timestamp_" + index);
                                }
                            }

                            editor.putString("nonOffice_MessageEng", messageEng);
                            editor.putString("nonOffice_MessageChi", messageChi);
                            editor.apply();
                            MessagingFragment listener = (MessagingFragment) source.topLeftCornerSize;
                            if (listener != null && this.flag) {
                                listener.checkNonOfficeHour();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 2:
                return ((Map) this.payload).toString();
            case 7:
                return super.toString() + "{numRequests=" + ((Set) this.payload).size() + ", isPaused=" + this.flag + "}";
            default:
                return super.toString();
        }
    }

    public PayloadDispatcher(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                this.payload = new Object();
                return;
            default:
                this.payload = Collections.newSetFromMap(new WeakHashMap<>());
                this.extra = new HashSet<>();
                return;
        }
    }

    public PayloadDispatcher(Map payload, boolean flag, List extra) {
        this.kind = 2;
        this.payload = payload;
        this.flag = flag;
        this.extra = extra;
    }

    public PayloadDispatcher(com.bumptech.glide.Glide payload, ArrayList extra, AppGlideModule settings) {
        this.kind = 4;
        this.payload = payload;
        this.extra = extra;
    }

    public PayloadDispatcher(ApplyTemperatureFragment extra, boolean flag, TemperatureRecord payload) {
        this.kind = 5;
        this.extra = extra;
        this.flag = flag;
        this.payload = payload;
    }
}
