// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.resource;

/**
 * A namespaced resource name, "namespace:path"; compared by value.
 */
public final class ResourceLocation {

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Splits at the first colon; a bare path is in the "minecraft" namespace. */
    public static ResourceLocation of(String location) {
        final int colon = location.indexOf(':');
        if (colon < 0) return new ResourceLocation("minecraft", location);
        return new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    public static ResourceLocation of(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceLocation)) return false;
        final ResourceLocation other = (ResourceLocation) o;
        return namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ':' + path;
    }
}
