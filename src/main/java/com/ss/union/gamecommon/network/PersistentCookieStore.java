/*
 * Wraps a CookieManager's in-memory store and mirrors its persistent cookies as a JSON array in
 * the lg_http_cookies preferences. The constructor reloads unexpired entries into memory. add and
 * remove first drop any written copy with the same name, domain and path, and add then writes the
 * new one, so rewriting a cookie replaces its entry. Reads go straight to the in-memory store,
 * while add, remove and removeAll are synchronized because they replace saved.
 */
package com.ss.union.gamecommon.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform's in-memory cookie store, written through to preferences so that cookies outlive
 * the process. Session cookies (no max-age) are not written.
 */
class PersistentCookieStore implements CookieStore {
    private static final String KEY_COOKIES = "cookies";
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;
    /**
     * The written entries, held in memory so that each change can rewrite the whole preference
     * value.
     */
    private JSONArray saved;

    PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("lg_http_cookies", Context.MODE_PRIVATE);
        JSONArray stored;
        try {
            stored = new JSONArray(prefs.getString(KEY_COOKIES, "[]"));
        } catch (Exception e) {
            stored = new JSONArray();
        }
        saved = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < stored.length(); i++) {
            JSONObject json = stored.optJSONObject(i);
            // An entry that is not an object gets expiry 0 and, like any expired entry, is left
            // out of both the memory store and saved.
            long expiry = json == null ? 0 : json.optLong("expiry");
            if (expiry <= now) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(json.optString("name"), json.optString("value"));
            cookie.setDomain(json.optString("domain", null));
            cookie.setPath(json.optString("path", null));
            cookie.setSecure(json.optBoolean("secure"));
            // The remaining life goes back in as seconds: an entry expiring 90,000 ms from now
            // gets max-age 90.
            cookie.setMaxAge((expiry - now) / 1000);
            store.add(URI.create(json.optString("uri")), cookie);
            saved.put(json);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        forget(cookie);
        // A session cookie (max-age -1) or one being deleted (max-age 0) stays in memory only, and
        // forget above has already removed any older written copy.
        if (cookie.getMaxAge() <= 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uri", uri.toString());
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.getSecure());
            // The expiry is stored as absolute milliseconds: max-age 3600 becomes now plus
            // 3,600,000.
            json.put("expiry", System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            saved.put(json);
            prefs.edit().putString(KEY_COOKIES, saved.toString()).apply();
        } catch (Exception ignored) {
            // kept in memory only
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        forget(cookie);
        return store.remove(uri, cookie);
    }

    /**
     * Drops the written copies of the same cookie: same name, domain and path.
     */
    private void forget(HttpCookie cookie) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < saved.length(); i++) {
            JSONObject json = saved.optJSONObject(i);
            // A null domain or path is absent from the JSON, because org.json drops keys put with
            // null; both sides then read as "null", so they still match.
            if (!(cookie.getName().equals(json.optString("name"))
                    && String.valueOf(cookie.getDomain()).equals(json.optString("domain", "null"))
                    && String.valueOf(cookie.getPath()).equals(json.optString("path", "null")))) {
                kept.put(json);
            }
        }
        if (kept.length() != saved.length()) {
            saved = kept;
            prefs.edit().putString(KEY_COOKIES, saved.toString()).apply();
        }
    }

    @Override
    public synchronized boolean removeAll() {
        saved = new JSONArray();
        prefs.edit().remove(KEY_COOKIES).apply();
        return store.removeAll();
    }
}
