/*
 * Fills ValnolinApp's networkMonitor field from a provider held since construction. injectMembers
 * asks the provider once per call and passes the result to the static setter.
 */
package ru.valnolin.messenger;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.valnolin.messenger.service.NetworkMonitor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ValnolinApp_MembersInjector implements MembersInjector<ValnolinApp> {
  private final Provider<NetworkMonitor> networkMonitorProvider;

  public ValnolinApp_MembersInjector(
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.networkMonitorProvider = networkMonitorProvider;
  }

  public static MembersInjector<ValnolinApp> create(
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new ValnolinApp_MembersInjector(networkMonitorProvider);
  }

  @Override
  public void injectMembers(ValnolinApp instance) {
    // The static setter can also be called directly with an instance already in hand, bypassing
    // the provider.
    injectNetworkMonitor(instance, networkMonitorProvider.get());
  }

  // Writes the field directly, so networkMonitor must not be private in ValnolinApp.
  public static void injectNetworkMonitor(ValnolinApp instance,
      NetworkMonitor networkMonitor) {
    instance.networkMonitor = networkMonitor;
  }
}
