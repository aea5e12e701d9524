/* Stand-in for the host framework: collects the bindings a module declares. */
package pt.bratevex.utils.ioc.modules;

import java.util.ArrayList;
import java.util.List;

public class IoCBinder {

    /** One binding of an interface to its implementation; its options chain. */
    public static class Binding<T> {

        private final Class<T> type;
        private final Class<? extends T> implementation;
        private String id;
        private boolean singleton;
        private boolean override;
        private boolean isFinal;

        Binding(Class<T> type, Class<? extends T> implementation) {
            this.type = type;
            this.implementation = implementation;
        }

        public Binding<T> withId(String id) {
            this.id = id;
            return this;
        }

        public Binding<T> asSingleton() {
            this.singleton = true;
            return this;
        }

        public Binding<T> override() {
            this.override = true;
            return this;
        }

        public Binding<T> asFinal() {
            this.isFinal = true;
            return this;
        }

        public Class<T> getType() {
            return type;
        }

        public Class<? extends T> getImplementation() {
            return implementation;
        }

        public String getId() {
            return id;
        }

        public boolean isSingleton() {
            return singleton;
        }

        public boolean isOverride() {
            return override;
        }

        public boolean isFinal() {
            return isFinal;
        }
    }

    private final List<Binding<?>> bindings = new ArrayList<Binding<?>>();

    public <T> Binding<T> bind(Class<T> type, Class<? extends T> implementation) {
        Binding<T> binding = new Binding<T>(type, implementation);
        bindings.add(binding);
        return binding;
    }

    public List<Binding<?>> getBindings() {
        return bindings;
    }
}
