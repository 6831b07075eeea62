package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the base class of an outside home-screen widget framework (not served). A widget
 * callback extends it and supplies the RemoteViews; its AppWidgetProvider extends
 * WidgetCallback.Provider, which creates one callback per provider class and hands the system's
 * widget events to it.
 */
public abstract class WidgetCallback {
    private Class<? extends Provider> mProvider;

    public abstract void updateWidget(Object o);

    public abstract int getLayoutRes();

    public abstract void bindViews(RemoteViews remoteViews);

    /** The widget's views: the layout of getLayoutRes() filled by bindViews. */
    public RemoteViews generateWidgetView(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutRes());
        bindViews(views);
        return views;
    }

    /** Pushes freshly generated views to every instance of this widget. */
    public void notifyWidgetDataChange(Context context) {
        if (mProvider != null) {
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, mProvider), generateWidgetView(context));
        }
    }

    public void onEnable(Context context, int appWidgetId) {
    }

    public void onDisable(Context context, int appWidgetId) {
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int appWidgetId) {
        appWidgetManager.updateAppWidget(appWidgetId, generateWidgetView(context));
    }

    /** The widget's provider, declared in the manifest. */
    public abstract static class Provider extends AppWidgetProvider {
        private static final Map<Class<?>, WidgetCallback> CALLBACKS = new HashMap<>();

        protected abstract WidgetCallback createCallback();

        private WidgetCallback callback() {
            synchronized (CALLBACKS) {
                WidgetCallback callback = CALLBACKS.get(getClass());
                if (callback == null) {
                    callback = createCallback();
                    callback.mProvider = getClass();
                    CALLBACKS.put(getClass(), callback);
                }
                return callback;
            }
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            for (int appWidgetId : appWidgetIds) {
                callback().onUpdate(context, appWidgetManager, appWidgetIds, appWidgetId);
            }
        }

        @Override
        public void onEnabled(Context context) {
            callback().onEnable(context, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onDisabled(Context context) {
            callback().onDisable(context, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }
}
