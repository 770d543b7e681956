/*
 * Declares the single method a component implements to inject MainActivity.
 */
package ru.valnolin.messenger;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
