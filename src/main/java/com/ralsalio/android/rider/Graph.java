/*
 * Builds the region, rider, environment and storage managers lazily, one of each per Graph, and
 * hands them out. Static current* methods reach the single Graph held by RiderApp. Each instance
 * getter is synchronized on the Graph, so two threads cannot both create one. Local storage is
 * encrypted with the installation id, and that id is itself kept in local storage, so the two
 * calls nest.
 */
package com.ralsalio.android.rider;

import android.support.annotation.NonNull;

import com.ralsalio.android.common.helper.LocalStorage;
import com.ralsalio.android.rider.api.RalsaLioApiClient;
import com.ralsalio.android.rider.auth.RiderManager;
import com.ralsalio.android.rider.auth.RiderManagerImpl;
import com.ralsalio.android.rider.region.RegionManager;
import com.ralsalio.android.rider.region.RegionManagerImpl;

/**
 * Handle simple dependency injection
 */
public class Graph {
    /**
     * Each field stays null until its getter first runs, and after that the same object is
     * returned.
     */
    private RegionManager regionManager;
    private RiderManager riderManager;
    private EnvironmentManager environmentManager;
    private LocalStorage localStorage;

    /**
     * Package-private, so code outside this package gets the graph through RiderApp.getGraph.
     */
    Graph() {
    }

    @NonNull
    public static RegionManager currentRegionManager() {
        return RiderApp.getGraph().getRegionManager();
    }

    /**
     * Holds the Graph's lock, so parallel first calls end with one RegionManagerImpl.
     */
    public synchronized RegionManager getRegionManager() {
        if (this.regionManager == null) {
            this.regionManager = new RegionManagerImpl();
        }

        return this.regionManager;
    }

    @NonNull
    public static RiderManager currentRiderManager() {
        return RiderApp.getGraph().getRiderManager();
    }

    public synchronized RiderManager getRiderManager() {
        if (this.riderManager == null) {
            this.riderManager = new RiderManagerImpl();
        }

        return this.riderManager;
    }

    public static EnvironmentManager currentEnvironmentManager() {
        return RiderApp.getGraph().getEnvironmentManager();
    }

    public synchronized EnvironmentManager getEnvironmentManager() {
        if (this.environmentManager == null) {
            this.environmentManager = new EnvironmentManagerImpl();
        }

        return this.environmentManager;
    }

    public static LocalStorage currentLocalStorage() {
        return RiderApp.getGraph().getLocalStorage();
    }

    public synchronized LocalStorage getLocalStorage() {
        if (this.localStorage == null) {
            // Assigned before setEncryptionKey runs: a nested call back from getInstallationId
            // then gets this object instead of building a second one.
            this.localStorage = new LocalStorage(RiderApp.getAppContext(), RalsaLioApiClient.buildGson());
            // Every storage created here uses the installation id as its encryption key.
            this.localStorage.setEncryptionKey(Graph.currentEnvironmentManager().getInstallationId());
        }

        return this.localStorage;
    }
}
