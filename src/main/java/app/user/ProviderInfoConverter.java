/*
 * Converts mn records into ProviderInfo objects backed by a_2, dropping any record whose zza()
 * value is empty.
 */
package app.user;

import android.text.TextUtils;

import auth.ProviderInfo;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.mn;

import java.util.ArrayList;
import java.util.List;

public final class ProviderInfoConverter {
    public static ProviderInfo toProviderInfo(mn userInfo) {
        com.google.firebase.auth.a_2 info = null;
        // Null input gives null, and so does a record with an empty or null zza(), because info
        // then stays null; the other three values are passed through unchecked.
        if (userInfo == null) {
            return null;
        } else {
            if (!TextUtils.isEmpty(userInfo.zza())) {
                info = new com.google.firebase.auth.a_2(userInfo.O0(),
                        userInfo.P0(), userInfo.Q0(), Preconditions.checkNotEmpty(userInfo.zza()));
            }

            return info;
        }
    }

    public static List<ProviderInfo> toProviderInfoList(List<mn> userInfos) {
        // A null or empty input returns a new empty list; otherwise records that convert to null
        // are skipped, e.g. three records with one empty zza() give a list of two.
        if (userInfos != null && !userInfos.isEmpty()) {
            List<ProviderInfo> result=new ArrayList<>();

            for (mn userInfo : userInfos) {
                ProviderInfo info = toProviderInfo(userInfo);
                if (info != null) {
                    result.add(info);
                }
            }

            return result;
        } else {
            return new ArrayList<>();
        }
    }
}
