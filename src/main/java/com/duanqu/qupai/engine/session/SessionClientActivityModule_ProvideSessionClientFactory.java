/*
 * Dagger factory that builds a VideoSessionClient from a SessionClientActivityModule plus an
 * Activity and a Bundle. Both arguments come from injected providers, which are held rather than
 * resolved at construction, and the module's result is checked for null before it is returned.
 */
package com.duanqu.qupai.engine.session;

import android.app.Activity;
import android.os.Bundle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionClientActivityModule_ProvideSessionClientFactory
    implements Factory<VideoSessionClient> {
  private final SessionClientActivityModule module;
  private final Provider<Activity> activityProvider;
  private final Provider<Bundle> bundleProvider;

  public SessionClientActivityModule_ProvideSessionClientFactory(
      SessionClientActivityModule module,
      Provider<Activity> activityProvider,
      Provider<Bundle> bundleProvider) {  
    assert module != null;
    this.module = module;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert bundleProvider != null;
    this.bundleProvider = bundleProvider;
  }

  @Override
  public VideoSessionClient get() {  
    // Both providers are queried on every get() call, so each call passes whatever Activity and
    // Bundle they yield at that moment and asks the module again.
    VideoSessionClient provided = module.provideSessionClient(activityProvider.get(), bundleProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<VideoSessionClient> create(SessionClientActivityModule module, Provider<Activity> activityProvider, Provider<Bundle> bundleProvider) {  
    return new SessionClientActivityModule_ProvideSessionClientFactory(module, activityProvider, bundleProvider);
  }
}
