/*
 * Checks MissionListViewModel against a local station from StationFixtures, reached over loopback.
 * setUp builds a UcsHciFacade from a host flow and a credentials flow, and blocks until the host
 * is set. It then starts Koin with the route module over a temporary folder and the facade. One
 * test loads missions from the station, then from storage before and after a mission is saved
 * there. The other test closes the station first and expects an error state.
 */
package com.dalrevo.companion.offline.route

import com.dalrevo.companion.route.MissionRepository
import com.dalrevo.companion.route.routeModule
import com.dalrevo.companion.ui.RequestResult
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import com.dalrevo.ucs.hci.facade.UcsHciFacade
import java.net.InetAddress
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import ucs.stub.hci.StationFixtures

/**
 * The mission list of the library panel, from the station and from the local storage.
 */
class MissionListViewModelTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val station = StationFixtures.station()
    private lateinit var facade: UcsHciFacade

    @Before
    fun setUp() {
        // The credentials flow completes credentialsTaken after it emits, and the host flow waits
        // on it before emitting loopback. So the credentials always arrive before the host.
        val credentialsTaken = CompletableDeferred<Unit>()
        val hostSet = CompletableDeferred<Unit>()
        facade = UcsHciFacade(
            flow { credentialsTaken.await(); emit(InetAddress.getLoopbackAddress()); hostSet.complete(Unit) },
            flow { emit(IUcsHciFacade.Credentials(StationFixtures.USER, StationFixtures.PASSWORD)); credentialsTaken.complete(Unit) },
            station.port,
        )
        // setUp blocks for up to 5 s until the host flow has emitted, so the facade has both
        // credentials and host before any test runs.
        runBlocking { withTimeout(5.seconds) { hostSet.await() } }
        startKoin {
            modules(routeModule(folder.newFolder("routes")), module { single<IUcsHciFacade> { facade } })
        }
    }

    @After
    fun tearDown() {
        // Koin stops before the facade and the station it holds are closed.
        stopKoin()
        facade.close()
        station.close()
    }

    @Test
    fun `missions are listed from the station with their known routes, and from the storage`() {
        val viewModel = MissionListViewModel()

        // load suspends until the request ends. The 20 s timeout turns a hang into a failure.
        runBlocking { withTimeout(20.seconds) { viewModel.load(Source.Ucs) } }
        val remote = (viewModel.missionsLoadingStateFlow.value as RequestResult.Success).value.single()
        // The station's only mission is listed with the 2 routes the station knows for it.
        assertEquals(StationFixtures.MISSION_ID to 2, remote.id to remote.routeCount)

        runBlocking { viewModel.load(Source.LocalStorage) }
        // Nothing has been stored yet, so the local list is empty.
        assertEquals(emptyList<Any>(), (viewModel.missionsLoadingStateFlow.value as RequestResult.Success).value)

        // The mission saved here came from the station. Read back from storage, it lists a route
        // count of 0 rather than the station's 2.
        GlobalContext.get().get<MissionRepository>().saveOrUpdate(remote)
        runBlocking { viewModel.load(Source.LocalStorage) }
        val local = (viewModel.missionsLoadingStateFlow.value as RequestResult.Success).value.single()
        assertEquals(StationFixtures.MISSION_ID to 0, local.id to local.routeCount)
    }

    @Test
    fun `an unreachable station leaves the list in error`() {
        // The station is closed before any load. tearDown closes it again.
        station.close()
        val viewModel = MissionListViewModel()
        runBlocking { withTimeout(20.seconds) { viewModel.load(Source.Ucs) } }
        assertTrue(viewModel.missionsLoadingStateFlow.value is RequestResult.Error)
    }
}
