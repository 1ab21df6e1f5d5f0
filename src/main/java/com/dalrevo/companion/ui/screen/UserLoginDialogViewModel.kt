/*
 * Drives a login dialog: on creation it loads the saved login and encrypted password from
 * DataStore into the UI state, and it watches facade exceptions so it can open the dialog when
 * authentication fails. Every change goes through _uiState.update, and the screen observes the
 * read-only uiState. Typing updates the credentials held in the state and re-checks the login,
 * while onLogin hands the entered values to the credentials manager asynchronously and records any
 * failure message in the state. clean restores the credentials captured at load time, so it
 * depends on the first init coroutine having finished.
 */
package com.dalrevo.companion.ui.screen

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalrevo.companion.cryptoraphy.CryptographyService
import com.dalrevo.companion.datastore.PreferencesConstants
import com.dalrevo.companion.offline.route.ErrorRegexes
import com.dalrevo.ucs.hci.facade.IUcsHciFacade
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class UserLoginDialogViewModel : ViewModel() {

    private val dataStore: DataStore<Preferences> by inject(DataStore::class.java)
    private val cryptographyService: CryptographyService by inject(CryptographyService::class.java)

    data class Credentials(
        val login: String,
        val password: String,
    )

    data class UserLoginUiState(
        val isVisible: Boolean,
        val credentials: Credentials,
        val loginValidationMessage: String?,
        val passwordValidationMessage: String?,
        val loginEnabled: Boolean,
        val needSaveCredentials: Boolean,
        val errorMessage: String?
    )

    /**
     * Snapshot of the credentials loaded in init. It is assigned only once loading completes, so
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var initCredentials: Credentials

    private val ucsHciFacade: IUcsHciFacade by inject(IUcsHciFacade::class.java)
    private val credentialsProvider: IUcsHciFacade.CredentialsManager by inject(IUcsHciFacade.CredentialsManager::class.java)

    /**
     * Starts hidden with empty credentials and the login button enabled. The credentials are
     * replaced once the stored values have been read.
     */
    private val _uiState: MutableStateFlow<UserLoginUiState> = MutableStateFlow(
        UserLoginUiState(
            isVisible = false,
            credentials = Credentials("", ""),
            loginValidationMessage = null,
            passwordValidationMessage = null,
            needSaveCredentials = false,
            loginEnabled = true,
            errorMessage = null
        )
    )
    val uiState: StateFlow<UserLoginUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // Each first() takes a single snapshot of the preferences, so later DataStore changes
            // do not reach this state.
            val login = dataStore.data
                .map { preferences ->
                    preferences[PreferencesConstants.userLogin].orEmpty()
                }
                .first()
            val password = dataStore.data
                .map { preferences ->
                    preferences[PreferencesConstants.userPassword].orEmpty()
                }
                .first()
            // The stored password is Base64-encoded ciphertext
            val credentials = if (login.isNotEmpty() && password.isNotEmpty()) {
                @OptIn(ExperimentalEncodingApi::class)
                val byteArray = Base64.decode(password)
                Credentials(
                    login = login,
                    password = cryptographyService.decryptToString(byteArray)
                )
            } else {
                // If either stored value is missing, both fields are left empty rather than
                // showing a login without its password.
                Credentials(
                    login = "",
                    password = ""
                )
            }
            initCredentials = credentials
            _uiState.update { it.copy(credentials = credentials) }
        }

        viewModelScope.launch {
            // Only errors whose message fully matches the authentication-failed pattern open the
            // dialog. A null error or a null message is ignored, and the dialog is never hidden
            // from here.
            ucsHciFacade.exception.collect { error ->
                error?.message?.also { message ->
                    if (ErrorRegexes.AuthenticationFailed.regex.matches(message)) {
                        changeLoginDialogVisibility(true)
                    }
                }
            }
        }
    }

    fun onLogin(login: String, password: String, isNeedSave: Boolean) {
        // A blank login first updates the validation state through isValidLogin, then throws
        // IllegalArgumentException on the caller's thread before anything is launched.
        require(isValidLogin(login)) {
            "Login credentials not valid."
        }

        viewModelScope.launch {
            try {
                // The save flag comes from the argument, not from needSaveCredentials in the
                // state.
                credentialsProvider.updateCredentials(
                    IUcsHciFacade.Credentials(login, password),
                    isNeedSave
                )
                _uiState.update { it.copy(errorMessage = null) }
            } catch (ex: Throwable) {
                // On failure the message is kept in errorMessage, and a later successful call
                // clears it again.
                _uiState.update {
                    it.copy(
                        errorMessage = ex.localizedMessage
                            ?: "Unknown error."
                    )
                }
            }
        }
    }

    /**
     * Besides returning the result, this updates the state: a blank login sets the message and
     * loginEnabled = false, and a non-blank one clears the message and sets loginEnabled = true.
     */
    private fun isValidLogin(login: String): Boolean =
        login.isNotBlank().also { isNotBlank ->
            if (isNotBlank) {
                _uiState.update {
                    it.copy(loginValidationMessage = null, loginEnabled = true)
                }
            } else {
                _uiState.update {
                    it.copy(
                        loginValidationMessage = "Login cannot be empty",
                        loginEnabled = false
                    )
                }
            }
        }

    fun onLoginChange(newValue: String) {
        // Validation runs on every change. For example, typing "  " stores that value but sets the
        // message and disables login.
        isValidLogin(newValue)
        _uiState.update { currentState ->
            currentState.copy(
                credentials = currentState.credentials.copy(login = newValue)
            )
        }
    }

    /**
     * Passwords get no validation here.
     */
    fun onPasswordChange(newValue: String) {
        _uiState.update { currentState ->
            currentState.copy(
                credentials = currentState.credentials.copy(password = newValue)
            )
        }
    }

    fun clean() {
        _uiState.update { it.copy(credentials = initCredentials) }
    }

    fun changeLoginDialogVisibility(isVisible: Boolean) {
        _uiState.update { currentState ->
            currentState.copy(
                isVisible = isVisible,
            )
        }
    }

    fun saveCredentials(needSave: Boolean) {
        // Only records the choice in the state; nothing is written here.
        _uiState.update { it.copy(needSaveCredentials = needSave) }
    }
}
