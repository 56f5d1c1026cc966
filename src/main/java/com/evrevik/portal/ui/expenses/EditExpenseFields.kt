/*
 * Renders the editable form for one expense: name, description, category, amount, date, work-order
 * picker, a file attachment row and an upload progress bar. The class keeps no state of its own.
 * It reads current values from the ExpenseUiState snapshot and from MutableState holders shared
 * with the caller, and sends each edit to a matching ExpensesViewModel update call. Each field
 * shows an error only while its error state holds a non-null message. The amount field is the one
 * exception: it keeps its raw text in amountText and passes a number to the view model only when
 * that text parses.
 */
package com.evrevik.portal.ui.expenses

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.evrevik.portal.helpers.PublicFunctions
import com.evrevik.portal.models.DropdownOption
import com.evrevik.portal.ui.components.FloatingLabeledDatePicker
import com.evrevik.portal.ui.components.FloatingLabeledDropDown
import com.evrevik.portal.ui.components.FloatingLabeledTextField
import com.evrevik.portal.ui.components.SearchableDropDownMenu
import com.evrevik.portal.uistates.ExpenseUiState
import com.evrevik.portal.viewmodels.ExpensesViewModel
import kotlin.math.abs

/**
 * Every MutableState here is owned and filled by the caller, who supplies error messages, option
 * lists and the picked file name. Of these, this class writes only amountText.
 */
internal class EditExpenseFields(
    private val expenseState: ExpenseUiState,
    private val viewModel: ExpensesViewModel,
    private val nameError: MutableState<String?>,
    private val categoryOptions: MutableState<List<Pair<String, String>>>,
    private val categoryError: MutableState<String?>,
    private val amountText: MutableState<String>,
    private val amountError: MutableState<String?>,
    private val dateError: MutableState<String?>,
    private val woListOptions: MutableState<List<DropdownOption>>,
    private val filePickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedFileName: MutableState<String?>,
    private val uploadProgress: State<Int>,
) {
  /**
   * The operator invoke lets an instance be called like a composable function inside a card's
   * column.
   */
  @Composable
  operator fun invoke(
    cardScope: ColumnScope,
  ) {
    Column {
      // Each change lambda is remembered with viewModel as its key, so recompositions reuse the
      // same lambda instance until the view model itself changes.
      FloatingLabeledTextField(
        value = expenseState.name,
        onValueChange = remember(viewModel) {
              { name: String -> viewModel.updateName(name) }
            },
        label = "Name",
        placeHolderText = "Enter a name",
        isError = nameError.value != null,
        errorText = nameError.value,
      )
      Spacer(modifier = Modifier.height(16.dp))
      // A null description is shown as an empty field.
      FloatingLabeledTextField(
        value = expenseState.description ?: "",
        onValueChange = remember(viewModel) {
              { desc: String -> viewModel.updateDescription(desc) }
            },
        label = "Description",
        placeHolderText = "Enter a description",
        lines = 5,
      )
      Spacer(modifier = Modifier.height(16.dp))
      FloatingLabeledDropDown(
        value = expenseState.category,
        label = "Category",
        onValueChange = remember(viewModel) {
              { category: String -> viewModel.updateCategory(category) }
            },
        paramArray = categoryOptions.value,
        isError = categoryError.value != null,
        errorText = categoryError.value,
      )
      Spacer(modifier = Modifier.height(16.dp))
      // The field displays amountText rather than the view model's amount, so in-between input
      // such as "-" stays visible even though it cannot be parsed yet.
      FloatingLabeledTextField(
        value = amountText.value,
        onValueChange = remember(viewModel) {
              { newValue: String ->
                amountText.value = newValue
                val parsed = newValue.toDoubleOrNull()
                if (parsed != null) {
                  // Negative input is stored as positive; for example, "-40" becomes 40.0.
                  viewModel.updateAmount(abs(parsed))
                }
              }
            },
        label = "Amount",
        placeHolderText = "Amount",
        isError = amountError.value != null,
        errorText = amountError.value,
        keyBoardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
      )
      Spacer(modifier = Modifier.height(16.dp))
      FloatingLabeledDatePicker(
        value = expenseState.expenseDate,
        onValueChange = remember(viewModel) {
              { date: String -> viewModel.updateExpenseDate(date) }
            },
        label = "Date",
        isError = dateError.value != null,
        errorText = dateError.value,
      )
      Spacer(modifier = Modifier.height(16.dp))
      // The selection text is woRefID, or empty when it is null. Picking an option stores that
      // option's value, while the list itself shows each option's label.
      SearchableDropDownMenu(
        selectedDetails = expenseState.woRefID ?: "",
        onSelectionChange = remember(viewModel) {
              { selected: DropdownOption -> viewModel.updateWoRefID(selected.value) }
            },
        options = woListOptions.value,
        optionToString = remember {
              { option: DropdownOption -> option.label }
            },
        label = "Select a Work Order",
        showTitle = false,
        title = "WO Reference #",
        trailingIcon = {
          Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null)
        },
      )
      Spacer(modifier = Modifier.height(24.dp))
      Text(
        text = "File Attachment",
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
      )
      Spacer(modifier = Modifier.height(8.dp))
      Row(
        modifier = Modifier
          .fillMaxWidth()
          .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Button(
          onClick = remember(filePickerLauncher) {
              {
                filePickerLauncher.launch("*/*")
              }
            },
          shape = RoundedCornerShape(4.dp),
          colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.primary,
          ),
        ) {
          Text(text = "Choose File")
        }
        // A newly picked file name takes priority. Only when that name is null or blank does the
        // row fall back to the file already stored on the expense.
        if (selectedFileName.value.isNullOrBlank()) {
          val fileUrl = expenseState.fileUrl
          // When there is neither a new pick nor a stored URL, the row shows only the button.
          if (!fileUrl.isNullOrEmpty()) {
            // The display name is the last path segment, e.g. ".../receipts/r1.pdf" gives
            // "r1.pdf". A URL with no slash is shown whole.
            val fileName = fileUrl.substringAfterLast("/")
            // This flag decides between loading the URL itself as a thumbnail and showing an icon
            // chosen by file extension.
            val isImage = PublicFunctions.isImageFile(fileName)
            // Both the thumbnail and the icon share this 32dp bordered, rounded frame, so they
            // take the same space in the row.
            val fileIconModifier = Modifier
              .size(32.dp)
              .clip(RoundedCornerShape(4.dp))
              .border(1.dp, Color.LightGray, RoundedCornerShape(4.dp))
            Text(
              text = fileName,
              fontSize = 14.sp,
            )
            if (isImage) {
              AsyncImage(
                model = fileUrl,
                contentDescription = "File Preview",
                modifier = fileIconModifier,
              )
            } else {
              Image(
                painter = painterResource(PublicFunctions.extensionIcon(fileName)),
                contentDescription = "File Icon",
                modifier = fileIconModifier,
              )
            }
          }
        } else {
          // The value is known to be non-blank in this branch, so the fallback to an empty string
          // only satisfies the nullable type.
          Text(
            text = selectedFileName.value ?: "",
            fontSize = 14.sp,
          )
        }
      }
      Spacer(modifier = Modifier.height(16.dp))
      // Progress is only shown while an upload is in flight.
      if (uploadProgress.value in 1..99) {
        // The range 1..99 leaves out both 0 and 100, so nothing is shown before progress starts or
        // once it reaches completion.
        Column(
          horizontalAlignment = Alignment.CenterHorizontally,
        ) {
          // The progress lambda turns a percentage into the 0–1 fraction the indicator expects;
          // for example, 45 becomes 0.45. It is keyed on the State object and reads the value each
          // time it runs, so it always sees the latest progress without being recreated.
          LinearProgressIndicator(
            progress = remember<() -> Float>(uploadProgress) {
                {
                  uploadProgress.value / 100f
                }
              },
            modifier = Modifier.fillMaxWidth(),
          )
          Spacer(modifier = Modifier.height(4.dp))
          // The percentage label reads the same state as the bar, so the two always agree.
          Text(
            text = "${uploadProgress.value}%",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
          )
        }
      }
    }
  }
}
