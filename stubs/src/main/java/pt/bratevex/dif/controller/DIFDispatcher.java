/* Stand-in for the host framework: runs a request for a stage (page, form submit, AJAX) the way the HTTP start and the tests send it. */
package pt.bratevex.dif.controller;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import pt.bratevex.dif.codegen.StageClassGenerator;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.DIFContextImpl;
import pt.bratevex.dif.controller.objects.DIFRequestImpl;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.parameter.InjectParameterErrors;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Persist;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAXSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.security.AccessControl;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.dem.managers.IMessageManager;
import pt.bratevex.dif.dem.managers.IStage;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrors;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.HibernateDataSet;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.utils.logging.DIFLogger;

public class DIFDispatcher {

    /** What the request answers: HTTP status, content type, body and the headers the stages added. */
    public static class Response {

        public final int status;
        public final String contentType;
        public final String body;
        public final Map<String, String> headers;

        Response(int status, String contentType, String body, Map<String, String> headers) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.headers = headers;
        }
    }

    private static final int MAX_REDIRECTS = 5;
    private static final String EMAIL = "^[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+$";
    private static final List<Class<? extends Annotation>> HANDLERS = Arrays.asList(OnAJAX.class, OnAJAXSubmit.class,
            OnSubmit.class, OnSubmitValidationLogic.class, Execute.class, Init.class);

    /** Gson for page values: entities give their plain properties only (no relations, no collections). */
    private static final Gson GSON = new GsonBuilder().serializeNulls().setDateFormat("dd-MM-yyyy HH:mm:ss")
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                    return type.getRawType().isAnnotationPresent(Entity.class) ? new TypeAdapter<T>() {
                        public void write(JsonWriter out, T value) throws IOException {
                            if (value == null) {
                                out.nullValue();
                                return;
                            }
                            out.beginObject();
                            try {
                                for (PropertyDescriptor p : Introspector.getBeanInfo(value.getClass()).getPropertyDescriptors()) {
                                    Class<?> t = p.getPropertyType();
                                    if (p.getReadMethod() != null && t != null && t != Class.class && (t.isPrimitive()
                                            || t.isEnum() || t.getName().startsWith("java.lang.") || Date.class.isAssignableFrom(t))) {
                                        out.name(p.getName());
                                        gson.toJson(p.getReadMethod().invoke(value), Object.class, out);
                                    }
                                }
                            } catch (ReflectiveOperationException | java.beans.IntrospectionException e) {
                                throw new IOException(e);
                            }
                            out.endObject();
                        }

                        public T read(JsonReader in) {
                            throw new UnsupportedOperationException();
                        }
                    } : null;
                }
            }).create();

    /**
     * Runs a request. The parameters are the query and form fields (stage, event and _formsubmitted included);
     * a JSON object body's fields join them. A page request answers JSON; an AJAX request the handler's answer.
     */
    public static Response dispatch(IDIFSession session, boolean ajax, RESTAction action, Map<String, Object> parameters,
            String body) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        parameters.forEach((k, v) -> params.put(k.toLowerCase(), v));
        if (body != null && body.trim().startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey().toLowerCase(),
                    e.getValue().isJsonNull() ? null : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        }
        String stageID = (String) params.remove("stage");
        String event = (String) params.remove("event");
        String form = (String) params.remove("_formsubmitted");
        IDEMManager dem = DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);
        List<String> redirects = new ArrayList<String>();
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (int run = 0;; run++) {
            IStage stage = stageID == null ? null : dem.getStage(stageID);
            if (stage == null) {
                return error(ajax, 404, stageID, "Unknown stage", headers);
            }
            if (!isAllowed(session, stage, dem)) {
                return error(ajax, 403, stageID, "Access refused", headers);
            }
            DIFContextImpl context = new DIFContextImpl(session, new DIFRequestImpl(stageID, action, params, body));
            ParameterErrors errors = new ParameterErrors();
            Object instance;
            Object result = null;
            try {
                instance = createStage(stage, context, form, errors);
                if (ajax && event != null) {
                    Method handler = find(stage.getStageClass(), OnAJAX.class, event);
                    if (handler == null) {
                        return error(true, 404, stageID, "Unknown event " + event, headers);
                    }
                    result = invoke(instance, handler, context);
                } else if (ajax) {
                    result = form == null ? null : invoke(instance, find(stage.getStageClass(), OnAJAXSubmit.class, form), context);
                } else if (form != null) {
                    invoke(instance, find(stage.getStageClass(), OnSubmitValidationLogic.class, form), context);
                    invoke(instance, find(stage.getStageClass(), OnSubmit.class, form), context);
                } else {
                    invoke(instance, find(stage.getStageClass(), Execute.class, null), context);
                }
                headers.putAll(context.getHTTPHeaders());
                if (ajax) {
                    return new Response(200, result instanceof String ? "text/plain; charset=UTF-8" : "application/json; charset=UTF-8",
                            ajaxBody(context, result, errors), headers);
                }
            } catch (Exception e) {
                DIFLogger.getLogger().error(e);
                return error(ajax, 500, stageID, e.toString(), headers);
            }
            messages.addAll(context.getResultMessages());
            if (context.getRedirectStage() == null || run == MAX_REDIRECTS) {
                return new Response(200, "application/json; charset=UTF-8",
                        pageBody(stage, instance, redirects, errors, messages, headers), headers);
            }
            stageID = context.getRedirectStage();
            redirects.add(stageID);
            form = null;
            context.getRedirectParameters().forEach((k, v) -> {
                if (v == null) {
                    params.remove(k.toLowerCase());
                } else {
                    params.put(k.toLowerCase(), v);
                }
            });
        }
    }

    private static boolean isAllowed(IDIFSession session, IStage stage, IDEMManager dem) {
        if (!session.isLogged()) {
            return false;
        }
        Class<?> service = dem.getService(stage.getService());
        AccessControl access = service == null ? null : service.getAnnotation(AccessControl.class);
        return access == null || Arrays.stream(access.groups()).anyMatch(session.getUser().getGroupIDs()::contains);
    }

    private static Response error(boolean ajax, int status, String stageID, String text, Map<String, String> headers) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("stage", stageID);
        json.addProperty("error", text);
        return ajax ? new Response(status, "text/plain; charset=UTF-8", text, headers)
                : new Response(status, "application/json; charset=UTF-8", json.toString(), headers);
    }

    /** The JSONRaw stage result, else an IJSONResponse's JSON, a String as is, nothing: the parameter errors, else Gson JSON. */
    private static String ajaxBody(DIFContextImpl context, Object result, ParameterErrors errors) throws Exception {
        Object raw = context.getStageResult("JSONRaw");
        if (raw != null) {
            return raw.toString();
        } else if (result instanceof IJSONResponse) {
            return ((IJSONResponse) result).getResponse(context);
        } else if (result instanceof String) {
            return (String) result;
        } else if (result == null) {
            JsonObject json = new JsonObject();
            json.add("errors", GSON.toJsonTree(errors.getErrors()));
            return json.toString();
        }
        return GSON.toJson(result);
    }

    private static String pageBody(IStage stage, Object instance, List<String> redirects, ParameterErrors errors,
            List<Map<String, Object>> messages, Map<String, String> headers) {
        JsonObject json = new JsonObject();
        json.addProperty("status", 200);
        json.addProperty("stage", stage.getID());
        View view = stage.getStageClass().getAnnotation(View.class);
        json.addProperty("view", view == null ? null : view.target());
        json.add("redirects", GSON.toJsonTree(redirects));
        json.add("errors", GSON.toJsonTree(errors.getErrors()));
        json.add("messages", GSON.toJsonTree(messages));
        json.add("headers", GSON.toJsonTree(headers));
        Map<String, Method> getters = new TreeMap<String, Method>();
        for (Method m : stage.getStageClass().getMethods()) {
            String name = m.getName();
            boolean getter = name.startsWith("get") && name.length() > 3 && m.getReturnType() != void.class
                    || name.startsWith("is") && name.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
            if (getter && m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class
                    && HANDLERS.stream().noneMatch(m::isAnnotationPresent)) {
                getters.put(Introspector.decapitalize(name.substring(name.startsWith("is") ? 2 : 3)), m);
            }
        }
        JsonObject values = new JsonObject();
        getters.forEach((property, m) -> {
            JsonElement value;
            try {
                value = GSON.toJsonTree(m.invoke(instance));
            } catch (InvocationTargetException e) {
                value = GSON.toJsonTree(e.getCause().toString());
            } catch (Exception e) {
                value = GSON.toJsonTree(e.toString());
            }
            values.add(property, value);
        });
        json.add("values", values);
        JsonObject parameters = new JsonObject();
        for (Field field : fields(stage.getStageClass())) {
            if (field.isAnnotationPresent(Parameter.class)) {
                try {
                    field.setAccessible(true);
                    parameters.add(field.getName(), GSON.toJsonTree(field.get(instance)));
                } catch (IllegalAccessException e) {
                    parameters.add(field.getName(), GSON.toJsonTree(e.toString()));
                }
            }
        }
        json.add("parameters", parameters);
        return json.toString();
    }

    private static List<Field> fields(Class<?> stageClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = stageClass; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * Creates the stage for a request (its generated subclass when it has one), injects @Context, @Inject,
     * @InjectMessages, @InjectParameterErrors and the @Parameter fields (validating those of the submitted form),
     * runs the generated init method and then @Init.
     */
    public static Object createStage(IStage stage, IDIFContext context, String form, ParameterErrors errors) throws Exception {
        Class<?> instanceClass = StageClassGenerator.getInstanceClass(stage.getStageClass());
        Object instance = instanceClass.getDeclaredConstructor().newInstance();
        Map<String, String> messages = null;
        for (Field field : fields(stage.getStageClass())) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(Context.class)) {
                field.set(instance, context);
            } else if (field.isAnnotationPresent(InjectParameterErrors.class)) {
                field.set(instance, errors);
            } else if (field.isAnnotationPresent(InjectMessages.class)) {
                if (messages == null) {
                    messages = DIFIoCRegistry.getRegistry().getImplementation(IMessageManager.class)
                            .getMessages(stage, context.getLanguage());
                }
                field.set(instance, messages);
            } else if (field.isAnnotationPresent(Parameter.class)) {
                injectParameter(stage, instance, field, context, form, errors);
            }
        }
        DIFIoCRegistry.getRegistry().injectMembers(instance);
        if (instanceClass != stage.getStageClass()) {
            instanceClass.getMethod(StageClassGenerator.INIT_METHOD).invoke(instance);
        }
        invoke(instance, find(stage.getStageClass(), Init.class, null), context);
        return instance;
    }

    private static void injectParameter(IStage stage, Object instance, Field field, IDIFContext context, String form,
            ParameterErrors errors) throws IllegalAccessException {
        Parameter parameter = field.getAnnotation(Parameter.class);
        Persist persist = field.getAnnotation(Persist.class);
        String name = field.getName().toLowerCase();
        Map<String, Object> params = context.getRequest().getParameters();
        Object value = params.get(name);
        if (parameter.scope() == ParameterScope.SESSION || persist != null && persist.scope() == ParameterScope.SESSION) {
            String key = "parameter:" + stage.getID() + ":" + name;
            if (params.containsKey(name)) {
                context.getSession().addAttribute(key, isEmpty(value) ? null : value);
            } else {
                value = context.getSession().getAttribute(key);
            }
        }
        boolean invalid = false;
        if (!isEmpty(value)) {
            try {
                field.set(instance, convert(value, field.getType()));
            } catch (Exception e) {
                invalid = true;
            }
        }
        if (form == null || Arrays.stream(parameter.linkToForm().split(",")).map(String::trim).noneMatch(form::equals)) {
            return;
        }
        for (String constraint : parameter.constraints().split(",")) {
            constraint = constraint.trim();
            String text = isEmpty(value) ? null : value.toString();
            if (constraint.equals("required") && text == null) {
                errors.addParameterError(field.getName(), new ParameterError("Campo obrigatório", ParameterErrorType.MISSING));
                return;
            }
            if (text != null && (invalid || constraint.equals("email") && !text.trim().matches(EMAIL)
                    || constraint.equals("date") && !(convertOrNull(text, Date.class) instanceof Date)
                    || constraint.startsWith("maxsize=") && text.length() > Integer.parseInt(constraint.substring(8).trim()))) {
                errors.addParameterError(field.getName(), new ParameterError("Valor inválido", ParameterErrorType.CONSTRAINT));
                return;
            }
        }
    }

    private static boolean isEmpty(Object value) {
        return value == null || value instanceof String && ((String) value).isBlank();
    }

    private static Object convertOrNull(Object value, Class<?> type) {
        try {
            return convert(value, type);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object convert(Object value, Class<?> type) {
        return type.isInstance(value) ? value : HibernateDataSet.convert(value.toString(), type);
    }

    /** The handler with the annotation (and value), the most derived class first, so an override wins. */
    private static Method find(Class<?> stageClass, Class<? extends Annotation> type, String value) throws Exception {
        for (Class<?> c = stageClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Annotation annotation = m.getAnnotation(type);
                if (annotation != null && (value == null || value.equals(type.getMethod("value").invoke(annotation)))) {
                    return m;
                }
            }
        }
        return null;
    }

    private static Object invoke(Object instance, Method method, IDIFContext context) throws Exception {
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        Object[] args = new Object[method.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            args[i] = method.getParameterTypes()[i].isAssignableFrom(IDIFContext.class) ? context : null;
        }
        try {
            return method.invoke(instance, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
