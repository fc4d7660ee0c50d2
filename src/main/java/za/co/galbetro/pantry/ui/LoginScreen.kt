package za.co.galbetro.pantry.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.SessionStore

/** Sign in: the server's address, email and password, and the authenticator code when asked. */
@Composable
fun LoginScreen(
    state: UiState,
    onLogin: (String, String, String, String?, Boolean) -> Unit,
    onClearError: () -> Unit,
) {
    val context = LocalContext.current
    var server by rememberSaveable { mutableStateOf(state.serverUrl) }
    var email by rememberSaveable { mutableStateOf(state.rememberedEmail.orEmpty()) }
    var password by rememberSaveable { mutableStateOf("") }
    var code by rememberSaveable { mutableStateOf("") }
    var remember by rememberSaveable { mutableStateOf(true) }
    val submit = { onLogin(server, email, password, code.takeIf { state.needCode }, remember) }

    Column(
        Modifier.fillMaxSize().safeDrawingPadding().imePadding().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("${Emo.HOME} Sign in", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        OutlinedTextField(server, { server = it; onClearError() }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Server") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
        OutlinedTextField(email, { email = it; onClearError() }, Modifier.fillMaxWidth(), singleLine = true,
            label = ScreensSingletons.emailLabel,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        OutlinedTextField(password, { password = it; onClearError() }, Modifier.fillMaxWidth(), singleLine = true,
            label = ScreensSingletons.passwordLabel,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
        if (state.needCode) {
            ScreensSingletons.twoFactorNotice()
            OutlinedTextField(code, { code = it; onClearError() }, Modifier.fillMaxWidth(), singleLine = true,
                label = ScreensSingletons.authenticatorCodeLabel,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(remember, { remember = it })
            Text("Remember my email")
        }
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = submit, enabled = !state.loading, modifier = Modifier.fillMaxWidth()) {
            if (state.loading) CircularProgressIndicator(Modifier.padding(2.dp), strokeWidth = 2.dp) else Text("Sign in")
        }
        TextButton(
            onClick = {
                // The server's own page resets the password.
                runCatching {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SessionStore.normalise(server) + "forgot-password")))
                }
            },
            content = ScreensSingletons.forgotPasswordText,
        )
    }
}
