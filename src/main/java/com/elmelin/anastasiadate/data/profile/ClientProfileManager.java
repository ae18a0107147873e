package com.elmelin.anastasiadate.data.profile;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The client's own profile as last loaded, keyed by the server's field names. Fields are saved in
 * two requests: ACCOUNT_KEYS through the account request, the others through the profile info
 * request.
 */
public class ClientProfileManager {
    private static final List<String> ACCOUNT_KEYS = Arrays.asList("first-name", "city");
    private static final List<String> INFO_KEYS = Arrays.asList("birth-date", "height", "weight", "occupation",
            "interests", "character", "lady-looking-for.description");
    private static final ClientProfileManager INSTANCE = new ClientProfileManager();

    private final Map<String, String> _values = new HashMap<String, String>();
    private final List<String> _photos = new ArrayList<String>();

    public static ClientProfileManager instance() {
        return INSTANCE;
    }

    /** Replaces everything with the loaded info and account. */
    public synchronized void set(ClientProfileInfo info, ClientProfileAccount account) {
        _values.clear();
        _values.putAll(info.values());
        _values.put("city", account.city());
        _photos.clear();
        _photos.addAll(info.photos());
    }

    /** Stores value (null clears it) under key; tells whether the stored value changed. */
    public synchronized boolean update(String key, String value) {
        String old = _values.get(key);
        if (TextUtils.isEmpty(old) && TextUtils.isEmpty(value))
            return false;
        if (value != null && value.equals(old))
            return false;
        _values.put(key, value);
        return true;
    }

    /** The fields of the profile info request, with the photos joined by commas. */
    public synchronized Map<String, String> infoParameters() {
        Map<String, String> parameters = parameters(INFO_KEYS);
        parameters.put("photos", TextUtils.join(",", _photos));
        return parameters;
    }

    /** The fields of the account request. */
    public synchronized Map<String, String> accountParameters() {
        return parameters(ACCOUNT_KEYS);
    }

    private Map<String, String> parameters(List<String> keys) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (String key : keys)
            parameters.put(key, _values.get(key) == null ? "" : _values.get(key));
        return parameters;
    }

    public synchronized String firstName() {
        return _values.get("first-name");
    }

    public synchronized Calendar birthDate() {
        return parseDate(_values.get("birth-date"));
    }

    public synchronized Calendar registerDate() {
        return parseDate(_values.get("register-date"));
    }

    public synchronized String height() {
        return _values.get("height");
    }

    public synchronized String weight() {
        return _values.get("weight");
    }

    /** The stored city, shown as the hometown. */
    public synchronized String hometown() {
        return city();
    }

    public synchronized String city() {
        return _values.get("city");
    }

    public synchronized String profession() {
        return _values.get("occupation");
    }

    public synchronized String interests() {
        return _values.get("interests");
    }

    public synchronized String aboutMyself() {
        return _values.get("character");
    }

    public synchronized String aboutHer() {
        return _values.get("lady-looking-for.description");
    }

    public synchronized List<String> photos() {
        return new ArrayList<String>(_photos);
    }

    /** Puts photo into slot index: replaces the photo there, or adds it after the last one. */
    public synchronized void setPhoto(int index, String photo) {
        if (index >= 0 && index < _photos.size())
            _photos.set(index, photo);
        else
            _photos.add(photo);
    }

    /** Removes the photo in slot index; an index without a photo changes nothing. */
    public synchronized void removePhoto(int index) {
        if (index >= 0 && index < _photos.size())
            _photos.remove(index);
    }

    /** A yyyy-MM-dd date, or null for null or anything else. */
    public static Calendar parseDate(String text) {
        if (TextUtils.isEmpty(text))
            return null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
