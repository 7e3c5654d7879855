/*
 * Part of the stand-in for the app's backend (the REST API under /api, see BackendServer): the
 * records it keeps in memory and the JSON shapes the app's mappers read from them. Written from the
 * app's request and mapper code (rules/domain/request, rules/domain/mappable).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend's records. Fields are public so tests can seed and read them directly. */
public final class Records {

    private Records() {}

    /** Dates go out as ISO 8601 in UTC with milliseconds, e.g. 2024-05-01T09:30:00.000Z. */
    static String iso(Date date) {
        if (date == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    public static final class User {
        public final int id;
        public String email;
        public String password;
        /** A temporary password sent by "forgot password"; logging in with it sets isTempPass. */
        public String tempPassword;
        public String name;
        public String prefix = "";
        public String jobTitle = "";
        /** null: no second factor; "sms": code by text to the profile phone; "email": code by mail. */
        public String mfa;
        public String pushToken;
        public byte[] signature;
        public final Set<String> tokens = new LinkedHashSet<>();
        public int failedLogins;
        public long lockedUntil;
        /**
         * Every settings key the app reads (UserSettingsMapper, PasswordRulesMapper,
         * DefaultSettingsMapper): tests may put other values before the app asks.
         */
        public final JSONObject settings;

        User(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
            this.name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            settings = obj(
                "agreed_at", null,
                "allowSecurityPin", true,
                "androidDarkModeEnabled", false,
                "androidDeviceAssureEnabled", false,
                "androidOpusComplexity", "{\"low_end\":2,\"high_end\":5}",
                "approvalEnabled", true,
                "category", "medical",
                "countryCode", "",
                "debug", false,
                "default", false,
                "disablePatientDateFilter", false,
                "disablePatientSearch", false,
                "draftEnabled", true,
                "editApprovalEnabled", true,
                "forceSecurityPin", false,
                "intercomEnabled", false,
                "ipmTable", "",
                "isTempPass", false,
                "monitor", false,
                "notifications", obj("push", true, "contact_email", ""),
                "patientHistoryDeleteResetMidnight", false,
                "patientHistoryDeleteSeconds", 0,
                "patientListUser", new JSONArray(),
                "patientTypeDictionary", "",
                "playbackBlocked", false,
                "profile", obj("name", name, "phone", ""),
                "qrCodeEnabled", false,
                "rememberPatients", false,
                "rememberPatientsLimit", 0,
                "securityPinMode", "default",
                "taskAttachmentsEnabled", true,
                "taskHistoryEnabled", true,
                "activeDirectory", false,
                "passwordExpirationDate", null,
                "passwordLength", 8,
                "passwordLowercase", true,
                "passwordUppercase", true,
                "passwordNumbers", true,
                "passwordSymbols", false,
                "default_group_id", -1,
                "default_template_id", -1);
        }

        /** The settings with the latest app version, as getSettings and login send them. */
        JSONObject settingsJson(String appVersion) throws JSONException {
            JSONObject s = new JSONObject(settings.toString());
            s.put("serverAppVersions", new JSONArray().put(obj("key", "androidAppVersion", "value", appVersion)));
            return s;
        }

        /** The user object of getSettings: user fields and settings side by side (no token). */
        JSONObject settingsResponse(String appVersion) throws JSONException {
            JSONObject s = settingsJson(appVersion);
            s.put("id", id).put("name", name).put("prefix", prefix).put("jobTitle", jobTitle).put("email", email);
            return s;
        }

        JSONObject noteUser() {
            return obj("id", id, "name", name, "profile", obj("name", name));
        }
    }

    public static final class DocumentType {
        public final int id;
        public String title;
        public boolean old;

        DocumentType(int id, String title) {
            this.id = id;
            this.title = title;
        }

        JSONObject json() {
            return obj("id", id, "title", title, "old", old);
        }
    }

    public static final class Group {
        public final int id;
        public String name;
        public final Set<Integer> members = new LinkedHashSet<>();
        public final List<DocumentType> documentTypes = new ArrayList<>();
        /** -1 until the first document type is added, which becomes the default. */
        public int defaultTemplateId = -1;

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }

        JSONObject json() {
            JSONArray types = new JSONArray();
            for (DocumentType t : documentTypes) types.put(t.json());
            return obj("id", id, "name", name, "default_template_id", defaultTemplateId, "documentTypes", types);
        }
    }

    /**
     * A subject (patient). Its JSON keys are those of the subject list rows: subject_id,
     * subject_alternative_id, subject_first_name, subject_middle_name, subject_last_name,
     * subject_prefix, subject_dob, subject_sex, order_id, admit_date, patient_status; plus
     * list_type, which the listType filter matches.
     */
    public static final class Subject {
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Users who see this subject when allSubjects is false; empty: everybody. */
        public final Set<Integer> users = new LinkedHashSet<>();
        public Date admitDate;

        JSONObject json() throws JSONException {
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : fields.entrySet()) o.put(e.getKey(), e.getValue());
            o.put("admit_date", admitDate == null ? JSONObject.NULL : iso(admitDate));
            return o;
        }

        String fullName() {
            StringBuilder b = new StringBuilder();
            for (String k : new String[] {"subject_first_name", "subject_middle_name", "subject_last_name"}) {
                String v = fields.get(k);
                if (v != null && !v.isEmpty()) b.append(b.length() > 0 ? " " : "").append(v);
            }
            return b.toString();
        }
    }

    public static final class Task {
        public final int id;
        public final int userId;
        /** new (audio not transcoded yet), pending, wip, edit, review, processing, wfa, wfsa, store,
         * completed, rejected, deleted: the status keys the app shows. */
        public String status;
        public int priority;
        public boolean approved;
        public boolean printed;
        public int groupId = -1;
        public int documentTypeId = -1;
        public Date createdAt = new Date();
        public Date updatedAt = createdAt;
        /** The audio's name without its format: the app uploads it to original/<fileName>.<format>. */
        public String fileName;
        public int duration;
        public long size;
        /** The request's properties object (device, app version, fileNameOnDevice, ...). */
        public JSONObject properties = new JSONObject();
        /** Merge fields of the latest transcription: subject_id, subject_first_name, ... */
        public final Map<String, String> mergeFields = new LinkedHashMap<>();
        /** The transcription's fields, in order. */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Names of the fields the author may not edit. */
        public final Set<String> staticFields = new LinkedHashSet<>();
        /** Set by the "reset" action: the task that replaced this one. */
        public int replacedBy = -1;

        Task(int id, int userId, String status) {
            this.id = id;
            this.userId = userId;
            this.status = status;
        }

        void touch() {
            updatedAt = new Date();
        }

        JSONObject json(String baseUrl, Comment latestComment, Attachment latestAttachment) throws JSONException {
            JSONObject merge = new JSONObject();
            for (Map.Entry<String, String> e : mergeFields.entrySet()) merge.put(e.getKey(), e.getValue());
            return obj(
                "id", id,
                "created_at", iso(createdAt),
                "updated_at", iso(updatedAt),
                "status", status,
                "priority", priority,
                "approved", approved,
                "printed", printed,
                "latestComment", latestComment == null ? null : obj("text", latestComment.text),
                "latestAttachment", latestAttachment == null ? null : obj("name", latestAttachment.name),
                "audio_url", obj("mp3", baseUrl + "/files/audio/" + id + ".mp3", "wav", baseUrl + "/files/audio/" + id + ".wav"),
                "audio_meta", obj("duration", duration),
                "latestTranscription", obj("mergeFields", merge));
        }

        /** GET transcriptionFields: fields, fields_info (per field, and $order) and static values. */
        JSONObject transcriptionJson() throws JSONException {
            JSONObject f = new JSONObject();
            JSONObject info = new JSONObject();
            JSONObject fixed = new JSONObject();
            JSONArray order = new JSONArray();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                boolean isStatic = staticFields.contains(e.getKey());
                f.put(e.getKey(), e.getValue());
                info.put(e.getKey(), obj("static", isStatic));
                order.put(e.getKey());
                if (isStatic) fixed.put(e.getKey(), e.getValue());
            }
            info.put("$order", order);
            return obj("fields", f, "fields_info", info, "static", fixed);
        }
    }

    public static final class Comment {
        public final int id;
        public final int taskId;
        public final int userId;
        public String text;
        public Date createdAt;

        Comment(int id, int taskId, int userId, String text, Date createdAt) {
            this.id = id;
            this.taskId = taskId;
            this.userId = userId;
            this.text = text;
            this.createdAt = createdAt;
        }

        JSONObject json(User author) {
            return obj("id", id, "text", text, "created_at", iso(createdAt), "user", author == null ? null : author.noteUser());
        }
    }

    public static final class Attachment {
        public final int id;
        public final int taskId;
        public final int userId;
        /** The original file name, e.g. report.pdf. */
        public String name;
        /** The S3 object key the app uploads to. */
        public String fileName;
        public String format;
        public boolean include;
        public String md5 = "";
        public Date lastModified;
        public Date createdAt = new Date();
        /** The file's bytes; null until known (the app's own uploads go to S3, not here). */
        public byte[] content;
        /** Secret part of the download URL handed out by the download endpoint. */
        final String secret;

        Attachment(int id, int taskId, int userId, String secret) {
            this.id = id;
            this.taskId = taskId;
            this.userId = userId;
            this.secret = secret;
        }

        JSONObject json(User author) {
            JSONObject file = obj("name", name, "format", format, "include", include, "md5", md5, "token", fileName);
            return obj("id", id, "created_at", iso(createdAt), "lastModified", iso(lastModified),
                "user", author == null ? null : author.noteUser(), "file", file);
        }
    }

    /** Temporary upload credentials in the shape of AWS STS AssumeRole's Credentials. */
    public static final class Credential {
        public final int userId;
        public final String accessKeyId;
        public final String secretAccessKey;
        public final String sessionToken;
        public final Date expiration;
        public final String bucket;

        Credential(int userId, String accessKeyId, String secretAccessKey, String sessionToken, Date expiration, String bucket) {
            this.userId = userId;
            this.accessKeyId = accessKeyId;
            this.secretAccessKey = secretAccessKey;
            this.sessionToken = sessionToken;
            this.expiration = expiration;
            this.bucket = bucket;
        }

        JSONObject json() {
            return obj("Credentials", obj("AccessKeyId", accessKeyId, "SecretAccessKey", secretAccessKey,
                "SessionToken", sessionToken, "Expiration", iso(expiration)));
        }
    }

    /** A mail or text message the backend sent (verification codes, recovery mails). */
    public static final class Message {
        public final String to;
        public final String text;
        /** The code the message carries, or null. */
        public final String code;

        Message(String to, String text, String code) {
            this.to = to;
            this.text = text;
            this.code = code;
        }
    }
}
