/*
 * Holds ready-made Compose content lambdas (labels, titles, icons and button contents) as fields
 * of one singleton object. Every screen that passes one of them into a Material slot gets the same
 * instance each time. Each field's receiver type decides which slot it fits: plain lambdas go into
 * label, title and icon slots, RowScope lambdas into button content, and LazyItemScope lambdas
 * into lazy list items. Fields are set once, when the object is first touched, and are never
 * reassigned, so no call order matters. Theme values are read inside the lambdas, so they follow
 * whatever MaterialTheme surrounds the call site.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable content lambdas used by the screens.
 */
@Suppress("ktlint:standard:function-naming")
internal object ScreensSingletons {
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val passwordLabel: @Composable () -> Unit = {
    Text(text = "Password")
  }

  /**
   * The content description is the only text accessibility services get for this icon, because the
   * lambda draws no visible label beside it.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val signOutIcon: @Composable () -> Unit = {
    Icon(
      Icons.AutoMirrored.Filled.Logout,
      "Sign out",
    )
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val twoFactorNotice: @Composable () -> Unit = {
    Text(text = "Two-factor sign-in is on for this account.")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val yourHomesTitle: @Composable () -> Unit = {
    Text(text = "Your homes")
  }

  /**
   * The LazyItemScope receiver means this lambda can only be used where that scope is supplied,
   * such as the content of a lazy list item, not in an ordinary slot.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val loadingIndicator: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // No progress value is given, so the bar animates indeterminately, and fillMaxWidth
      // stretches it across the whole item width.
      LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }

  /**
   * The RowScope receiver matches the content parameter of Material buttons, which lay their
   * children out in a Row.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val forgotPasswordText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Forgot your password?")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val declineText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Decline")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val authenticatorCodeLabel: @Composable () -> Unit = {
    Text(text = "Authenticator code")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val subscriptionTitle: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // EmojiTitle gets the emoji and the title as separate arguments; homeTitle and
      // myAccountTitle use the same call shape.
      EmojiTitle(emoji = "⭐", title = "Subscription")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val sendInviteText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Send invite")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val homeTitle: @Composable LazyItemScope.() -> Unit =
    @Composable {
      EmojiTitle(emoji = "🏠", title = "Home")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val cancelInvitationTitle: @Composable () -> Unit = {
    Text(text = "Cancel invitation?")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val errorTitle: @Composable () -> Unit = {
    Text(text = "Something went wrong")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val emailLabel: @Composable () -> Unit = {
    Text(text = "Email")
  }

  /**
   * This field shows the same text as emailLabel but is a separate field, so changing one label
   * leaves the other as it is.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val inviteEmailLabel: @Composable () -> Unit = {
    Text(text = "Email")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val cancelInviteText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Cancel")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val waitingToAcceptHeader: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // Typography is read from MaterialTheme during composition, so the header follows whichever
      // theme wraps the list.
      // A top padding of 4.dp sets the header apart from the item above it.
      Text(
        text = "Waiting to accept",
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier.padding(top = 4.dp),
      )
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val cancelInvitationIcon: @Composable () -> Unit = {
    Icon(
      Icons.Filled.Close,
      "Cancel invitation",
    )
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val cancelInvitationConfirmText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Cancel invitation")
    }

  /**
   * refreshIcon further down draws the identical icon and description as a separate field.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val refreshHomesIcon: @Composable () -> Unit = {
    Icon(
      Icons.Filled.Refresh,
      "Refresh",
    )
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val memberHint: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // The hint uses small body text in the theme's onSurfaceVariant colour, which gives it less
      // emphasis than the surrounding content.
      Text(
        text = "Tap a member to change their role or remove them. The owner can't be changed here.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }

  /**
   * This has the same text as keepMemberText, but the two are separate fields and can change
   * independently.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val keepInvitationText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Keep")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val inviteDialogTitle: @Composable () -> Unit = {
    Text(text = "Invite to this home")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val myAccountTitle: @Composable LazyItemScope.() -> Unit =
    @Composable {
      EmojiTitle(emoji = "👤", title = "My account")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val inviteMemberRoleText: @Composable () -> Unit = {
    Text(text = "Member")
  }

  /**
   * editAdminRoleText adds a star emoji to this word, so the invite and edit dialogs label the
   * admin role differently.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val inviteAdminRoleText: @Composable () -> Unit = {
    Text(text = "Admin")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val removeMemberConfirmText: @Composable RowScope.() -> Unit =
    @Composable {
      // The theme's error colour marks this confirm action; the deletion and removal texts below
      // use the same colour.
      Text(
        text = "Remove",
        color = MaterialTheme.colorScheme.error,
      )
    }

  /**
   * This word matches inviteMemberRoleText, but the two are separate fields.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val editMemberRoleText: @Composable () -> Unit = {
    Text(text = "Member")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val editAdminRoleText: @Composable () -> Unit = {
    Text(text = "⭐ Admin")
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val deleteAccountText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(
        text = "Delete my account (on the website)",
        color = MaterialTheme.colorScheme.error,
      )
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val openBillingContent: @Composable RowScope.() -> Unit =
    @Composable {
      // A null description makes the icon decorative, so accessibility services read only the text
      // that follows it.
      Icon(
        Icons.AutoMirrored.Filled.OpenInNew,
        null,
        modifier = Modifier.size(18.dp),
      )
      // The 18.dp icon and the 8.dp gap match the Material button icon size and spacing.
      Spacer(modifier = Modifier.width(8.dp))
      Text(text = "Open billing on the website")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val removeFromHomeText: @Composable RowScope.() -> Unit =
    @Composable {
      // The text carries its own wastebasket emoji in addition to the error colour.
      Text(
        text = "🗑️ Remove from this home",
        color = MaterialTheme.colorScheme.error,
      )
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val keepMemberText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Keep")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val saveRoleText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Save role")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val cancelRoleEditText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Cancel")
    }

  /**
   * This is plain text with no colour override, so it takes the button's default content colour.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val okText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "OK")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val inviteButtonContent: @Composable RowScope.() -> Unit =
    @Composable {
      Icon(
        Icons.Filled.PersonAdd,
        null,
        modifier = Modifier.size(18.dp),
      )
      // The gap here is 6.dp, narrower than the 8.dp used in openBillingContent.
      Spacer(modifier = Modifier.width(6.dp))
      Text(text = "✉️ Invite")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val clearText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "Clear")
    }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val viewAndSyncText: @Composable RowScope.() -> Unit =
    @Composable {
      Text(text = "View & sync")
    }

  /**
   * This has the same icon and description as refreshHomesIcon, held in its own field.
   */
  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val refreshIcon: @Composable () -> Unit = {
    Icon(
      Icons.Filled.Refresh,
      "Refresh",
    )
  }

  @JvmField
  @Suppress("ktlint:standard:backing-property-naming")
  val acceptText: @Composable RowScope.() -> Unit =
    @Composable {
      // No colour is set here, unlike the removal texts, so the button's own content colour
      // applies.
      Text(text = "Accept")
    }
}
