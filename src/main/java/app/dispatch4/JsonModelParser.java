package app.dispatch4;

import app.model.AttachmentInfo;
import app.model.Album;
import app.model.AlbumItem;
import app.model.BusRecord;
import app.model.Photo;
import app.core.EClassDatabase;
import app.core.PushMessageDb;
import app.model.BilingualItem;
import app.model.PushMessage;
import app.model.Event;
import app.model.Notice;
import app.model.Person;
import app.model.Notification2;
import app.model.NoticeEntry;
import app.model.Report;
import app.model.ReprintCardItem;
import app.model.Schedule;
import app.model.SchoolInfo;
import app.model.TeacherComment;
import app.model.TemperatureRecord;
import app.model.ValriVo;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the JSON arrays of the web services into model objects.
 */
public class JsonModelParser {

    public final int kind;

    public JsonModelParser(int kind) {
        this.kind = kind;
    }

    /** Reads a JSON value (text, org.json array or object) as an object of the given type. */
    public static Object fromJson(Object json, java.lang.reflect.Type type) {
        return new com.google.gson.Gson().fromJson(json.toString(), type);
    }

    /**
     * The schools of the central list ({SchoolCode, NameEn, NameCh, SchoolType, Region,
     * IntranetURL}). A school missing one of these fields ends the parse; the schools read before
     * it are returned.
     */
    public ArrayList<SchoolInfo> parseSchools(JSONArray schools) {
        ArrayList<SchoolInfo> list = new ArrayList<>();
        try {
            for (int i = 0; i < schools.length(); i++) {
                JSONObject school = schools.getJSONObject(i);
                list.add(new SchoolInfo(school.getString("SchoolCode"), school.getString("NameEn"),
                        school.getString("NameCh"), school.getString("SchoolType"),
                        school.getString("Region"), school.getString("IntranetURL")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // The eLibrary plus dates come as "yyyy-MM-dd HH:mm:ss"; an empty or unreadable one gives null.
    private static Date parseLibraryDate(JSONObject record, String key) {
        String text = record.optString(key, "");
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The student's borrowed books (LoanBooks: CheckedOutDate, DueDate, RenewCount, Status,
     * BookItemID, BookID, BookTitle, CoverImagePath), in the Event mapping that SqliteStore
     * stores. A record missing a field ends the parse; the records read before it are returned.
     */
    /**
     * The push messages of a GetLatestPushNotificationDataByTs answer that the store doesn't hold
     * yet, one per related student (the school's student id mapped to this device's id for the
     * account). An item that can't be read is skipped.
     */
    public ArrayList<PushMessage> getNotifications(int accountId, String schoolCode, JSONArray items, PushMessageDb store, EClassDatabase accounts) {
        ArrayList<PushMessage> messages = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject obj = items.getJSONObject(i);
                int messageId = obj.getInt("referenceId");
                Timestamp timestamp = app.model2.AppUtils.parseTimestamp(obj.getString("notifyDateTime"));
                Date notedTime = null;
                try {
                    notedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(obj.optString("responseNotedTime"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                JSONArray studentIds = obj.getJSONArray("relatedStudentIdAry");
                for (int j = 0; j < studentIds.length(); j++) {
                    int studentId = accounts.getStudentId(studentIds.getInt(j), accountId);
                    if (store.countByReference(messageId, studentId) == 0) {
                        messages.add(new PushMessage(studentId, schoolCode, messageId, obj.getString("title"), obj.getString("content"),
                                timestamp, obj.optString("fromModule"), obj.optString("moduleRecordID"), obj.optString("attachmentUrl"),
                                "1".equals(obj.optString("responseNoted")) ? 1 : 0, notedTime,
                                "1".equals(obj.optString("ImportantMessage")) ? 1 : 0, "1".equals(obj.optString("Pinned")) ? 1 : 0,
                                "1".equals(obj.optString("Starred")) ? 1 : 0, obj.optString("MeetingUrl"),
                                obj.optString("FileAttachmentUrl"), obj.optString("FileName"), obj.optInt("CategoryID", -1)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    public static ArrayList<Event> parseLoanBooks(JSONArray books, BilingualItem student) {
        ArrayList<Event> list = new ArrayList<>();
        try {
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                Event event = new Event();
                event.endDate = parseLibraryDate(book, "CheckedOutDate");
                event.startDate = parseLibraryDate(book, "DueDate");
                event.capacity = book.getInt("RenewCount");
                event.location = book.getString("Status");
                event.kind2 = book.getInt("BookItemID");
                event.priority = book.getInt("BookID");
                event.owner = book.getString("BookTitle");
                event.notes = book.getString("CoverImagePath");
                event.rating = student.typeCode;
                list.add(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The student's reserved books (ReservedBooks: RequestedDate, Status, BookID, BookTitle,
     * CoverImagePath), in the Report mapping that SqliteStore stores.
     */
    public static ArrayList<Report> parseReservedBooks(JSONArray books, BilingualItem student) {
        ArrayList<Report> list = new ArrayList<>();
        try {
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                Report report = new Report();
                report.date = parseLibraryDate(book, "RequestedDate");
                report.place = book.getString("Status");
                report.duration = book.getInt("BookID");
                report.owner = book.getString("BookTitle");
                report.description = book.getString("CoverImagePath");
                report.priority = student.typeCode;
                list.add(report);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The student's outstanding penalties (OutstandingPenalty: DueDate, ReturnDate, Reason,
     * OutstandingPenalty, TotalPenalty, BookID, BookTitle, CoverImagePath), in the Schedule mapping
     * that SqliteStore stores.
     */
    public static ArrayList<Schedule> parseOutstandingPenalties(JSONArray penalties, BilingualItem student) {
        ArrayList<Schedule> list = new ArrayList<>();
        try {
            for (int i = 0; i < penalties.length(); i++) {
                JSONObject penalty = penalties.getJSONObject(i);
                Schedule schedule = new Schedule();
                schedule.startDate = parseLibraryDate(penalty, "DueDate");
                schedule.endDate = parseLibraryDate(penalty, "ReturnDate");
                schedule.location = penalty.getString("Reason");
                schedule.latitude = (float) penalty.getDouble("OutstandingPenalty");
                schedule.longitude = (float) penalty.getDouble("TotalPenalty");
                schedule.capacity = penalty.getInt("BookID");
                schedule.owner = penalty.getString("BookTitle");
                schedule.notes = penalty.getString("CoverImagePath");
                schedule.priority = student.typeCode;
                list.add(schedule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The student's ValriVo (daily care) records (ValriVo: RecordID, RecordDate, RecordTime,
     * StatusName, Charactor, Color, BehaviourOne, BehaviourTwo, MealSection, Duration, url); they
     * get no AppValriVoID until stored.
     */
    public static ArrayList<ValriVo> parseValriVo(int studentId, JSONArray records) {
        ArrayList<ValriVo> list = new ArrayList<>();
        try {
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                list.add(new ValriVo(0, record.getInt("RecordID"), record.getString("RecordDate"),
                        record.getString("RecordTime"), record.getString("StatusName"),
                        record.getString("Charactor"), record.getString("Color"),
                        record.getString("BehaviourOne"), record.getString("BehaviourTwo"),
                        record.getString("MealSection"), record.getString("Duration"),
                        record.getString("url"), studentId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The teachers' comments to the student (CommentMessages: Content, DateModified,
     * PostUserDisplayName, OnTop), unread when new.
     */
    public static ArrayList<TeacherComment> parseComments(int studentId, JSONArray comments) {
        ArrayList<TeacherComment> list = new ArrayList<>();
        try {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                String dateModified = comment.getString("DateModified");
                Timestamp timestamp = null;
                try {
                    timestamp = Timestamp.valueOf(dateModified);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                list.add(new TeacherComment(comment.getString("Content"), dateModified,
                        comment.getString("PostUserDisplayName"), studentId, 0,
                        comment.optInt("OnTop", 0), timestamp));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The student's outstanding payment items (OutstandingPaymentItems: PaymentID, Amount,
     * PaymentDeadline, ItemName, PaymentGateways), as the To Pay lists show them: title the item
     * name, url the payment id, subtitle the amount, content and time the deadline, remark the
     * gateways ("" when absent), count the student.
     */
    public static ArrayList<Notice> parseOutstandingPayments(int studentId, JSONArray items) {
        ArrayList<Notice> list = new ArrayList<>();
        try {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Notice notice = new Notice(4);
                notice.title = item.getString("ItemName");
                notice.url = item.getString("PaymentID");
                notice.subtitle = item.getString("Amount");
                notice.content = item.getString("PaymentDeadline");
                try {
                    notice.time = Timestamp.valueOf(notice.content);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                notice.remark = item.optString("PaymentGateways", "");
                notice.count = studentId;
                list.add(notice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The student's transaction records (TransactionRecords: LogID, Amount, Fee, Time, Type,
     * Balance, ItemName, ServiceProvider, Remark), in the fields LocalDataStore.replaceTransactions
     * stores them from: id the student, name the log id, type the amount, amount the fee, createdAt
     * the time, status the type, path the balance, url the item name, thumbnail the provider and
     * caption the remark.
     */
    public static ArrayList<AttachmentInfo> parseTransactions(int studentId, JSONArray records) {
        ArrayList<AttachmentInfo> list = new ArrayList<>();
        try {
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                AttachmentInfo info = new AttachmentInfo();
                info.id = studentId;
                info.name = record.getString("LogID");
                info.type = record.getString("Amount");
                info.amount = (float) record.optDouble("Fee", 0);
                try {
                    info.createdAt = Timestamp.valueOf(record.getString("Time"));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                info.status = record.optInt("Type", 0);
                info.path = record.optString("Balance", "");
                info.url = record.optString("ItemName", "");
                info.thumbnail = record.optString("ServiceProvider", "");
                info.caption = record.optString("Remark", "");
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The student's card reprint applications (CurrentReprintCardRecord / ReprintRecord), with the
     * delivery fields under the names the application request sends them (DeliveryMethod,
     * DeliveryName, DeliveryTelNum, DeliveryAddress, DeliveryDistrict). A missing field is left
     * empty or 0.
     */
    public static ArrayList<ReprintCardItem> parseCardApplications(JSONArray records) {
        ArrayList<ReprintCardItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                ReprintCardItem item = new ReprintCardItem();
                item.recordId = record.optInt("RecordID", 0);
                item.imagePath = record.optString("ImagePath", "");
                item.referenceNo = record.optString("ReferenceNo", "");
                item.reprintReason = record.optString("Reason", "");
                item.applicationDate = record.optString("ApplicationDate", "");
                item.status = record.optInt("Status", 0);
                item.replacementFee = (float) record.optDouble("ReplacementFee", 0);
                item.shippingFee = (float) record.optDouble("DeliveryFee", 0);
                item.totalFee = (float) record.optDouble("TotalFee", 0);
                item.paymentMethod = record.optString("PaymentMethod", "");
                item.paymentDate = record.optString("PaymentDate", "");
                item.rejectReason = record.optString("RejectReason", "");
                item.cancellationDate = record.optString("CancellationDate", "");
                item.shippingMethod = record.optInt("DeliveryMethod", 0);
                item.recipientName = record.optString("DeliveryName", "");
                item.recipientPhone = record.optString("DeliveryTelNum", "");
                item.shippingAddress = record.optString("DeliveryAddress", "");
                item.shippingDistrict = record.optString("DeliveryDistrict", "");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The first count values of an array of ids (numbers or numeric strings), e.g. the ids of the
     * push messages a school deleted.
     */
    public static ArrayList<Integer> parseIntegerList(int count, JSONArray values) throws JSONException {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(values.getInt(i));
        }
        return list;
    }

    /**
     * The student's announcements (Announcement: AnnouncementID, Title, ContentURL, PosterName,
     * TargetGroup, AnnouncementDate, OnTop) as AppDataHelper reads them back: parentId the
     * announcement id, id the student, title, email the content URL, phone the poster, address the
     * target group, birthday the date, unread, level the on-top flag. An item that fails keeps what was read before it.
     */
    public static ArrayList<Person> parseAnnouncements(int studentId, JSONArray announcements) {
        ArrayList<Person> list = new ArrayList<>();
        for (int i = 0; i < announcements.length(); i++) {
            int announcementId = 0;
            String title = "";
            String contentUrl = "";
            String posterName = "";
            String targetGroup = "";
            Timestamp postDate = null;
            int onTop = 0;
            try {
                JSONObject announcement = announcements.getJSONObject(i);
                announcementId = announcement.getInt("AnnouncementID");
                title = announcement.getString("Title");
                contentUrl = announcement.getString("ContentURL");
                posterName = announcement.getString("PosterName");
                targetGroup = announcement.getString("TargetGroup");
                onTop = announcement.optInt("OnTop", 0);
                postDate = Timestamp.valueOf(announcement.getString("AnnouncementDate"));
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            list.add(new Person(announcementId, studentId, title, contentUrl, posterName, targetGroup, postDate, 0, onTop));
        }
        return list;
    }

    /**
     * The student's homework (Homework: HandinStatus, Description, StartDate, DueDate, ViewURL,
     * HomeworkID, Title, fromModule, SubjectNameCh/En, StartDateTs in seconds, Workload,
     * SubjectSequence) as LocalDataStore.replaceHomeworks stores them. The start date keeps only its
     * date part; a missing Workload is stored as -1. An item that fails is skipped.
     */
    public static ArrayList<NoticeEntry> parseHomework(int studentId, JSONArray homework) {
        ArrayList<NoticeEntry> list = new ArrayList<>();
        for (int i = 0; i < homework.length(); i++) {
            try {
                JSONObject item = homework.getJSONObject(i);
                String startDate = item.getString("StartDate").split(" ")[0];
                String subjectNameCh = "";
                String subjectNameEn = "";
                if (item.has("SubjectNameCh")) {
                    subjectNameCh = item.getString("SubjectNameCh");
                    subjectNameEn = item.getString("SubjectNameEn");
                }
                Timestamp startDateTs = new Timestamp(item.getLong("StartDateTs") * 1000);
                float workload;
                try {
                    workload = (float) item.getDouble("Workload");
                } catch (JSONException e) {
                    workload = -1;
                }
                list.add(new NoticeEntry(item.getString("HandinStatus"), item.getString("Description"), startDate,
                        item.getString("DueDate"), item.getString("ViewURL"), item.getInt("HomeworkID"),
                        item.getString("Title"), item.getString("fromModule"), studentId, startDateTs,
                        subjectNameCh, subjectNameEn, workload, item.optInt("SubjectSequence", 0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The student's class homework images (ClassHwImagePath: url, date) as
     * LocalDataStore.replaceClassHwImagePaths stores them: code the student, title the path,
     * message the date.
     */
    public static ArrayList<Notification2> parseHomeworkImages(int studentId, JSONArray images) {
        ArrayList<Notification2> list = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            try {
                JSONObject image = images.getJSONObject(i);
                list.add(new Notification2(studentId, image.getString("url"), image.getString("date")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    /**
     * The student's health records (Result of GetBodyTemperatureRecords: RecordID, Date, Time,
     * TemperatureValue, CanEdit, HealthCodeRecordID, HealthCodeCanEdit, RapidStatus). Only the
     * parts of the forms the student has are read; the others stay empty. A record missing its
     * date ends the parse; the records read before it are returned.
     */
    public ArrayList<TemperatureRecord> parseTemperatureRecords(JSONArray records, int studentId, Boolean hasBodyTemperature, Boolean macauHealthCode, Boolean hasRapidAntigenTest) {
        ArrayList<TemperatureRecord> list = new ArrayList<>();
        try {
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                String value = Boolean.TRUE.equals(hasBodyTemperature) && !record.isNull("TemperatureValue") ? record.optString("TemperatureValue", "") : "";
                // The rapid test keeps its photos under the health code record too.
                boolean healthCode = Boolean.TRUE.equals(macauHealthCode) || Boolean.TRUE.equals(hasRapidAntigenTest);
                int healthCodeRecordId = healthCode ? record.optInt("HealthCodeRecordID") : 0;
                int healthCodeCanEdit = healthCode ? record.optInt("HealthCodeCanEdit") : 0;
                int rapidStatus = Boolean.TRUE.equals(hasRapidAntigenTest) ? record.optInt("RapidStatus") : 0;
                list.add(new TemperatureRecord(0, studentId, record.optInt("RecordID"), record.getString("Date"),
                        record.optString("Time", ""), value, record.optInt("CanEdit"), healthCodeRecordId, healthCodeCanEdit, rapidStatus));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    // Dates of the digital channels and the school bus come as "yyyy-MM-dd HH:mm:ss"; an empty or
    // unreadable one gives null.
    private static Date parseDateTime(JSONObject record, String key) {
        String text = record.optString(key, "");
        if (text.isEmpty() || record.isNull(key)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Timestamp parseTimestamp(JSONObject record, String key) {
        Date date = parseDateTime(record, key);
        return date == null ? null : new Timestamp(date.getTime());
    }

    /**
     * The digital channels categories (CategoryList: CategoryID, DescriptionCh, DescriptionEn,
     * IsGeneralCategory, OrderIndex) of the student. A null list gives none.
     */
    public static ArrayList<AlbumItem> parseCategories(int studentId, JSONArray categories) throws JSONException {
        ArrayList<AlbumItem> list = new ArrayList<>();
        if (categories == null) {
            return list;
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            list.add(new AlbumItem(0, category.getString("CategoryID"), category.optString("DescriptionCh"),
                    category.optString("DescriptionEn"), category.optInt("IsGeneralCategory") == 1,
                    category.optInt("OrderIndex"), studentId));
        }
        return list;
    }

    /**
     * The albums (AlbumList: AlbumID, CategoryID, CoverPhotoPath, DateInput, IsUserReadable,
     * OrderIndex, Title). Each album's category becomes the local id that categoryIds gives it;
     * without categories, or for an unknown category, it is 0.
     */
    public static ArrayList<Album> parseAlbums(int studentId, JSONArray albums, Map<Integer, Integer> categoryIds, boolean withoutCategories) throws JSONException {
        ArrayList<Album> list = new ArrayList<>();
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            int appCategoryId = 0;
            if (!withoutCategories && categoryIds != null) {
                Integer localId = categoryIds.get(album.optInt("CategoryID"));
                appCategoryId = localId == null ? 0 : localId;
            }
            Date dateInput = parseDateTime(album, "DateInput");
            list.add(new Album(0, album.getInt("AlbumID"), album.optString("CoverPhotoPath"),
                    dateInput == null ? new Date() : dateInput, false, false, album.optInt("IsUserReadable", 1) == 1,
                    album.optInt("OrderIndex"), album.optString("Title"), appCategoryId, studentId));
        }
        return list;
    }

    /**
     * The photos (PhotoList: PhotoID, AlbumID, CanComment, CanFavorite, CommentTotal, DateInput,
     * FavoriteTotal, FilePath, HideInAlbum, OrderIndex, OriginalFilePath, DownloadLink,
     * PhotoDescription, Title, ViewTotal, IsFavorite, IsRecommended). A photo goes to the local
     * album albumIds gives its AlbumID; a favourite or recommended one is also put in that album.
     * Its type comes from PhotoTypeList (PhotoID to type) when it is there, else from its Type.
     */
    public static ArrayList<Photo> parsePhotos(int studentId, JSONArray photos, JSONObject photoTypes, Map<Integer, Integer> albumIds, int favoriteAlbumId, int recommendedAlbumId) throws JSONException {
        ArrayList<Photo> list = new ArrayList<>();
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            int photoId = photo.getInt("PhotoID");
            String type = photo.optString("Type", "Photo");
            if (photoTypes != null && photoTypes.has(String.valueOf(photoId))) {
                type = photoTypes.getString(String.valueOf(photoId));
            }
            Date dateInput = parseDateTime(photo, "DateInput");
            ArrayList<Integer> targets = new ArrayList<>();
            Integer albumId = albumIds.get(photo.optInt("AlbumID"));
            if (albumId != null) {
                targets.add(albumId);
            }
            if (photo.optInt("IsFavorite") == 1) {
                targets.add(favoriteAlbumId);
            }
            if (photo.optInt("IsRecommended") == 1) {
                targets.add(recommendedAlbumId);
            }
            for (int appAlbumId : targets) {
                list.add(new Photo(photoId, photo.optInt("CanComment") == 1, photo.optInt("CanFavorite") == 1,
                        photo.optInt("CommentTotal"), dateInput == null ? new Date() : dateInput, photo.optInt("FavoriteTotal"),
                        photo.optString("FilePath"), photo.optInt("HideInAlbum") == 1, photo.optInt("OrderIndex"),
                        photo.optString("OriginalFilePath"), photo.optString("DownloadLink"), photo.optString("PhotoDescription"),
                        photo.optString("Title"), type, photo.optInt("ViewTotal"), appAlbumId, studentId));
            }
        }
        return list;
    }

    /**
     * The school bus riding records (Date, AttendArriveTime, AttendTakeTime, LeaveArriveTime,
     * LeaveTakeTime, AttendReason, AttendRidingLocation, AttendSchoolBusLine, LeaveReason,
     * LeaveRidingLocation, LeaveSchoolBusLine, AttendStatus, LeaveStatus, RecordStatus). A record
     * without a readable date is skipped.
     */
    public static ArrayList<BusRecord> parseRidingRecords(int studentId, JSONArray records) throws JSONException {
        ArrayList<BusRecord> list = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            Timestamp date = parseTimestamp(record, "Date");
            if (date == null) {
                Date day = parseLibraryDay(record.optString("Date", ""));
                if (day == null) {
                    continue;
                }
                date = new Timestamp(day.getTime());
            }
            list.add(new BusRecord(studentId, record.optInt("RecordID"), date, parseTimestamp(record, "AttendArriveTime"),
                    parseTimestamp(record, "AttendTakeTime"), parseTimestamp(record, "LeaveArriveTime"),
                    parseTimestamp(record, "LeaveTakeTime"), record.optString("AttendReason"), record.optString("AttendRidingLocation"),
                    record.optString("AttendSchoolBusLine"), record.optString("LeaveReason"), record.optString("LeaveRidingLocation"),
                    record.optString("LeaveSchoolBusLine"), record.optInt("AttendStatus"), record.optInt("LeaveStatus"),
                    record.optInt("RecordStatus")));
        }
        return list;
    }

    // A plain "yyyy-MM-dd" day; null when unreadable.
    private static Date parseLibraryDay(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The class homework images (ClassHwImagePath: ImagePath, ImageDate) of the student. */
    public static ArrayList<Notification2> parseClassHwImages(int studentId, JSONArray images) throws JSONException {
        ArrayList<Notification2> list = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            list.add(new Notification2(studentId, image.getString("ImagePath"), image.getString("ImageDate")));
        }
        return list;
    }
}
