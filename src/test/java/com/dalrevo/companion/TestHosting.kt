package com.dalrevo.companion

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.dalrevo.facade.Phrase
import com.dalrevo.facade.vehicle.RcLink
import com.dalrevo.facade.vehicle.RemoteController
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** Gives every phrase nested in [type] its own name as text, as the app gives them their strings at its start. */
fun initPhrases(type: Class<*> = Phrase::class.java) {
    for (nested in type.declaredClasses) {
        val phrase = runCatching { nested.getField("INSTANCE").get(null) }.getOrNull()
        if (phrase is Phrase) phrase.init { nested.simpleName }
        initPhrases(nested)
    }
}

/** [compose] around which the activity that hosts composed content is made known to the package manager first. */
fun hostedCompose(compose: TestRule): RuleChain = RuleChain.outerRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            base.evaluate()
        }
    }
}.around(compose)

/** A link with no remote controller, so no aircraft behind it. */
fun rcLinkWithoutAircraft(): RcLink = object : RcLink {
    override val rc = MutableStateFlow<RemoteController?>(null)
    override fun onDestroy() = Unit
}
