/*
 * Holds the mediation configuration list for an ad request; the context, bundle and ad size passed
 * in are accepted but not kept.
 */
package ads.request;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import mediation.MediationConfig;

import java.util.List;

import adapi.AdSize;

public class AdRequestConfig {
    public final List<MediationConfig> entries;


    public AdRequestConfig(@RecentlyNonNull Context context, @RecentlyNonNull List<MediationConfig> entries, @RecentlyNonNull Bundle bundle, AdSize adSize) {
        this.entries = entries;
    }
}
