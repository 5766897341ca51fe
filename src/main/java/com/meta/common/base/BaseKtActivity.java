/*
 * Subclasses supply only the layout id. Coroutines launched on the activity run on the main
 * dispatcher of a MainScope, whose supervisor job keeps one child's failure from cancelling the
 * others. actName defaults to the simple class name, and ActivityLifecycleFlow reports that name.
 */
package com.meta.common.base;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * An activity whose content view comes from {@link #layoutId()} and whose coroutines end with it.
 */
public abstract class BaseKtActivity extends AppCompatActivity implements CoroutineScope {
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }

    public abstract int layoutId();

    public String getActName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled after super.onDestroy, with no cause given; a coroutine launched on the
        // activity after this point never runs its body.
        CoroutineScopeKt.cancel(scope, null);
    }
}
