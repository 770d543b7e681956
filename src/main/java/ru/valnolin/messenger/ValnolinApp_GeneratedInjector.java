/*
 * Declares the single method a component implements to inject ValnolinApp.
 */
package ru.valnolin.messenger;

public interface ValnolinApp_GeneratedInjector {
  void injectValnolinApp(ValnolinApp valnolinApp);
}
