package com.eldedor.android.mediation.sdk;

/** The kind of a loader, as the account config names it. */
public interface IAdsLoaderType {
}
