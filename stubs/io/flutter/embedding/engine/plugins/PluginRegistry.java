// Stand-in for Flutter's Android embedding (io.flutter): the engine's plugin list.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
