/*
 * Walks a priority-ordered list of ad network ids one step per call, turning each id into an
 * adapter through SDKDependencyProvider; reset starts the walk over.
 */
package com.zalnelia.sdk.ads.mediation.selector;

import com.zalnelia.sdk.ads.internal.SDKDependencyProvider;
import com.zalnelia.sdk.ads.mediation.MediationAdapter;

import java.util.List;

public class MediationAdapterSelector {

    private List<Integer> adNetworkPriorities;
    /**
     * -1 means no adapter has been handed out yet, and getCurrentNetworkId then returns -1.
     */
    private int currentAdapterIndex = -1;

    public MediationAdapterSelector(List<Integer> adNetworkPriorities) {
        this.adNetworkPriorities = adNetworkPriorities;
    }

    public MediationAdapter getNextMediationAdapter() {
        if (adNetworkPriorities != null && !adNetworkPriorities.isEmpty()) {
            // For [3, 7]: the first call picks 3, the second 7, and the third returns null and
            // leaves the index at 1, so getCurrentNetworkId still reports 7.
            if(currentAdapterIndex + 1 == adNetworkPriorities.size()) {
                return null;
            }
            currentAdapterIndex += 1;
            return SDKDependencyProvider.getMediationAdapter(adNetworkPriorities.get(currentAdapterIndex));
        }
        return null;
    }

    public int getCurrentNetworkId() {
        if (currentAdapterIndex == -1) {
            return -1;
        }
        return adNetworkPriorities.get(currentAdapterIndex);
    }

    public List<Integer> getAdNetworkPriorities() {
        return adNetworkPriorities;
    }

    public void reset() {
        currentAdapterIndex = -1;
    }
}
