package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.data.model.KeyLabelDto

@Composable
internal fun CommunityDetailItemButton(
  showReport: MutableState<Boolean>
) {
  TextButton(
    onClick = {
      setDialogVisible(showReport, true)
    },
    content = {
      Text("Report")
    },
  )
}

private fun selectedKeyOf(selectedKey: MutableState<String>): String {
  return selectedKey.value
}

private fun textOf(text: MutableState<String>): String {
  return text.value
}

@Composable
internal fun CommunityReportDialog(
  items: List<KeyLabelDto>,
  selectedKey: MutableState<String>,
  text: MutableState<String>,
) {
  Column(
    horizontalAlignment = Alignment.Start,
    verticalArrangement = Arrangement.Top,
  ) {
    // With no items, only the notes field is shown.
    items.forEach {
      // The whole row and its radio button set the same key, so tapping the label also selects it.
      Row(
        modifier =
          Modifier
            .fillMaxWidth()
            .clickable {
              setSelectedKey(
                selectedKey = selectedKey,
                key = it.key,
              )
            },
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // A row shows as selected when its key equals the current key; if two items share a key,
        // both show as selected.
        RadioButton(
          selected = selectedKey.value == it.key,
          onClick = {
            setSelectedKey(
              selectedKey = selectedKey,
              key = it.key,
            )
          },
        )

        // Falls back to the key when no label is provided
        Text(text = it.label ?: it.key)
      }
    }

    OutlinedTextField(
      value = text.value,
      onValueChange = {
        setText(
          text = text,
          value = it,
        )
      },
      label = {
        Text(text = "Notes (optional)")
      },
      modifier = Modifier.fillMaxWidth(),
    )
  }
}

@Composable
internal fun CommunityReportButton(
  viewModel: CommunityViewModel,
  showReport: MutableState<Boolean>,
  selectedKey: MutableState<String>,
  text: MutableState<String>,
) {
  // Hides the dialog, then reports the key and notes as they stand at click time; empty notes are
  // sent as an empty string.
  TextButton(
    onClick = {
      setDialogVisible(showReport, false)
      viewModel.report(
        reasonKey = selectedKeyOf(selectedKey),
        text = textOf(text),
      )
    },
    content = {
      Text("Submit")
    },
  )
}

/**
 * Hides the dialog without reporting; the selected key and notes keep their values.
 */
@Composable
internal fun DismissDialogButton(showReport: MutableState<Boolean>) {
  TextButton(
    onClick = {
      dismissDialog(showReport)
    },
    content = {
      Text("Cancel")
    },
  )
}
