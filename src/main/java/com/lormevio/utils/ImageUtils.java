package com.lormevio.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lormevio.insurance.WebActivity;
import com.lormevio.model.HomeEntryItem;

import java.net.URISyntaxException;

public final class ImageUtils {

    /**
     * The Uri of an image url; null for an empty one.
     */
    public static Uri getImageUri(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url);
    }

    /**
     * Opens a discovery entry. A target starting "intent:" is an intent uri whose component names
     * this app by the placeholder package "pkg": it is started with its class in this app's package
     * and the uri's extras. An http(s) target opens in WebActivity under the entry's title. An empty, broken or
     * other target does nothing. Surrounding blanks of the target are ignored.
     */
    public static void openEntry(Context context, HomeEntryItem entry) {
        String target = entry.getTarget() == null ? "" : entry.getTarget().trim();
        Intent intent;
        if (target.startsWith("intent:")) {
            try {
                intent = Intent.parseUri(target, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException | NumberFormatException e) {
                return;
            }
            ComponentName component = intent.getComponent();
            if (component != null) {
                intent.setComponent(new ComponentName(context.getPackageName(), component.getClassName()));
            }
        } else if (target.startsWith("http://") || target.startsWith("https://")) {
            intent = new Intent(context, WebActivity.class);
            intent.putExtra("WEBPAGE_TITLE", entry.getTitle());
            intent.putExtra("WEBPAGE_URL", target);
        } else {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
