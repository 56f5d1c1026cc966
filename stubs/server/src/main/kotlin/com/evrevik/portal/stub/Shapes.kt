/*
 * Stub server (stubs/server): the shapes of the app's models (src/main/java/com/evrevik/portal/
 * models), field names as the app's Kotlin properties, with the value each takes when missing
 * (see Shape). Replies are filled from these, so the app finds every field its models expect.
 */
package com.evrevik.portal.stub

object Shapes {
    val user = Shape("userID:i parentID:s fcmToken:s? firstName:s lastName:s email:s password:s? passwordSalt:s? " +
        "timeZone:s photoUrl:s? accessLevel:s accountLocked:b theme:s dateAdded:s? lastLogin:s? passwordReset:b " +
        "pageSize:i? desktopPagerSize:i? mobilePagerSize:i? mainView:s? clientView:s? addWoView:s? editWoView:s? " +
        "woView:s? addQuoteView:s? editQuoteView:s? quoteView:s? profileView:s? clearFields:s?")
    val client = Shape("clientID:s type:s companyName:s? firstName:s? lastName:s? address1:s address2:s? city:s " +
        "state:s zip:s email:s? notes:s? flagged:s? isEmployee:b dateAdded:s phones:l")
    val employee = Shape("employeeID:s companyName:s? firstName:s lastName:s address1:s address2:s? city:s state:s " +
        "zip:s email:s notes:s? isEmployee:b birthdate:s ssn:s dateAdded:s payRate:d phoneType:s? phoneName:s? " +
        "customName:s? phoneExtension:s? phones:l")
    val location = Shape("locationID:i parentID:s? type:s companyName:s? firstName:s? lastName:s? address1:s " +
        "address2:s? city:s state:s zip:s notes:s?")
    val phone = Shape("phoneID:i parentID:s phoneName:s customName:s? phoneNumber:s workExtension:s?")
    val contact = Shape("contactID:i parentID:s? firstName:s lastName:s title:s titles:l? phones:l emails:l")
    val contactEmail = Shape("emailID:i parentID:i? name:s address:s")
    val clientNote = Shape("noteID:i parentID:s title:s body:s dateAdded:s? author:s security:s")
    val note = Shape("noteID:i parentID:i title:s body:s dateAdded:s? author:s security:s")
    val item = Shape("itemID:i name:s description:s price:d? taxable:b")
    val part = Shape("partID:i name:s description:s category:s price:d taxable:b")
    val category = Shape("categoryID:i name:s")
    val title = Shape("titleID:i name:s")
    val vendor = Shape("vendorID:i name:s address1:s? address2:s? city:s? state:s? zip:s? phone:s? email:s? " +
        "website:s? notes:s? photoUrl:s?")
    val line = Shape("lineID:i parentItemID:i parentID:i name:s description:s price:d quantity:d taxable:b " +
        "addedBy:s? addedDate:s orderNumber:i lineTax:d lineTotal:d items:l? categories:l? parts:l? subTotal:d? " +
        "tax:d? grandTotal:d?")
    val workOrder = Shape("woID:i parentID:s? type:s companyName:s? firstName:s? lastName:s? address1:s address2:s? " +
        "city:s state:s zip:s email:s? notes:s? status:s woType:s ticket:s? dateAdded:s? dateCompleted:s? woTotal:d? " +
        "paid:b sow:s? emailCopy:b lines:l? payments:l?")
    val quote = Shape("quoteID:i parentID:s? type:s companyName:s? firstName:s? lastName:s? address1:s address2:s? " +
        "city:s state:s zip:s email:s? notes:s? status:s ticket:s? dateAdded:s? dateOther:s? quoteTotal:d? " +
        "retainer:d? sow:s? emailCopy:b lines:l?")
    val photo = Shape("photoID:i parentID:i source:s photoUrl:s title:s? description:s? internal:b isNew:b orderNumber:i")
    val payment = Shape("paymentID:i parentID:s? type:s description:s? woRefID:s? paymentDate:s? amount:d " +
        "checkNumber:s? companyName:s? firstName:s? lastName:s?")
    val expense = Shape("expenseID:i woRefID:s? name:s description:s? category:s amount:d expenseDate:s fileUrl:s?")
    val payroll = Shape("payrollID:i parentID:i firstName:s? lastName:s? amount:d payDate:s startDate:s endDate:s? " +
        "paid:b hours:d? otHours:d?")
    val message = Shape("messID:i toUserID:i fromUserID:i firstName:s? lastName:s? photoUrl:s? messRead:b " +
        "messDate:s folder:s subject:s body:s")
    val settings = Shape("settingsID:i startYear:s? endYear:s? taxPercentage:d? merchantPercentage:d? address1:s? " +
        "address2:s? city:s? state:s? zip:s? siteVersion:s? androidVersion:s?")
    val email = Shape("emailID:i emailHTML:b emailFromAddress:s emailFromName:s emailHost:s emailUsername:s " +
        "emailPassword:s emailPortNumber:i emailEnableSsl:b")
}
