/*
 * Draws a full-width rounded Material 3 card made of up to three stacked parts: a header, a body
 * and a footer. Each part's optional slots are gathered into a list, and the part is drawn only
 * when its list is non-empty (for the header, also when the `header` lambda is given). The parts
 * always appear in that order inside one Column that is painted with bodyColor. The container
 * color can be overridden. The content color always comes from the card defaults, except in the
 * header, where titleColor replaces it.
 */
package com.evrevik.portal.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A part of the card: the screens pass lambdas that may use ColumnScope modifiers.
 */
typealias CardSlot = @Composable ColumnScope.() -> Unit

/**
 * Each part is skipped when none of its slots is given. A null color becomes Color.Unspecified,
 * which paints nothing.
 *
 * The screens name the three parts in many ways (title, headerContent, content, actions, ...);
 * each name below is drawn in its part, in the order listed, so a card given several of them
 * shows them one under the other. A trailing lambda is the footer, drawn after the body.
 */
@Composable
fun StandardCard(
    modifier: Modifier = Modifier,
    headerColor: Color? = null,
    bodyColor: Color? = null,
    borderColor: Color? = null,
    containerColor: Color? = null,
    titleColor: Color? = null,
    onClick: (() -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
    // Header part
    leadingContent: CardSlot? = null,
    title: CardSlot? = null,
    titleContent: CardSlot? = null,
    cardTitle: CardSlot? = null,
    cardLabel: CardSlot? = null,
    headerContent: CardSlot? = null,
    contentHeader: CardSlot? = null,
    cardHeader: CardSlot? = null,
    headerSection: CardSlot? = null,
    headerText: CardSlot? = null,
    headerRight: CardSlot? = null,
    nameContent: CardSlot? = null,
    topContent: CardSlot? = null,
    icon: CardSlot? = null,
    subtitle: CardSlot? = null,
    // Body part
    body: CardSlot? = null,
    content: CardSlot? = null,
    bodyContent: CardSlot? = null,
    mainContent: CardSlot? = null,
    cardContent: CardSlot? = null,
    cardBody: CardSlot? = null,
    bodySection: CardSlot? = null,
    bodyText: CardSlot? = null,
    middleContent: CardSlot? = null,
    fields: CardSlot? = null,
    fieldsContent: CardSlot? = null,
    primaryFields: CardSlot? = null,
    info: CardSlot? = null,
    details: CardSlot? = null,
    detailsContent: CardSlot? = null,
    contentComposable: CardSlot? = null,
    primaryContent: CardSlot? = null,
    secondaryContent: CardSlot? = null,
    cardOneContent: CardSlot? = null,
    cardTwoContent: CardSlot? = null,
    column1: CardSlot? = null,
    column2: CardSlot? = null,
    // Footer part
    footerContent: CardSlot? = null,
    footerComposable: CardSlot? = null,
    cardFooter: CardSlot? = null,
    actions: CardSlot? = null,
    actionsContent: CardSlot? = null,
    action: CardSlot? = null,
    actionButtons: CardSlot? = null,
    actionButton: CardSlot? = null,
    actionSection: CardSlot? = null,
    primaryAction: CardSlot? = null,
    buttons: CardSlot? = null,
    buttonsContent: CardSlot? = null,
    buttonContent: CardSlot? = null,
    rightContent: CardSlot? = null,
    trailingContent: CardSlot? = null,
    bottomContent: CardSlot? = null,
    bottomBar: CardSlot? = null,
    footer: CardSlot? = null
) {
    // listOfNotNull drops the absent slots and keeps the parameter order. For example, if only
    // subtitle and title are given, headers is [title, subtitle], so title is drawn above
    // subtitle.
    val headers = listOfNotNull(
        leadingContent, title, titleContent, cardTitle, cardLabel, headerContent, contentHeader,
        cardHeader, headerSection, headerText, headerRight, nameContent, topContent, icon, subtitle
    )
    val bodies = listOfNotNull(
        body, content, bodyContent, mainContent, cardContent, cardBody, bodySection, bodyText,
        middleContent, fields, fieldsContent, primaryFields, info, details, detailsContent,
        contentComposable, primaryContent, secondaryContent, cardOneContent, cardTwoContent,
        column1, column2
    )
    val footers = listOfNotNull(
        footerContent, footerComposable, cardFooter, actions, actionsContent, action,
        actionButtons, actionButton, actionSection, primaryAction, buttons, buttonsContent,
        buttonContent, rightContent, trailingContent, bottomContent, bottomBar, footer
    )
    // The defaults are read once so that they can fill in a missing containerColor and supply the
    // content color, which callers cannot change here.
    val defaultColors = CardDefaults.cardColors()

    // The modifier order matters. padding(12.dp) comes before clickable, so the 12dp margin does
    // not respond to clicks. The border background is added after both, so it fills the area
    // inside the margin. Its 1dp padding then shrinks the card surface, which leaves a 1dp ring of
    // borderColor visible around the card.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .then(
                // Если есть border — добавим обёртку
                if (borderColor != null)
                    Modifier
                        .background(borderColor, RoundedCornerShape(12.dp))
                        .padding(1.dp) // сдвиг для обводки
                else Modifier
            ),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = containerColor ?: defaultColors.containerColor,
            contentColor = defaultColors.contentColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // This background lies under all three parts. The header Box paints headerColor on top of
        // it only within the header.
        Column(
            modifier = Modifier.background(bodyColor ?: Color.Unspecified)
        ) {
            // A plain `header` lambda on its own is enough to show the header part, even when no
            // header slot is given.
            if (header != null || headers.isNotEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth().background(headerColor ?: Color.Unspecified)
                ){
                    // A null titleColor keeps the inherited content color. The override reaches
                    // only the header, not the body or the footer.
                    CompositionLocalProvider(
                        LocalContentColor provides (titleColor ?: LocalContentColor.current)
                    ) {
                        StandardCardHeader {
                            // This Column gives the header slots the ColumnScope they need. The
                            // receiverless `header` lambda is drawn first, above every header
                            // slot.
                            Column {
                                header?.invoke()
                                headers.forEach { slot -> slot(this) }
                            }
                        }
                    }

                }

            }
            // With no body slots the body part is skipped, so a card can show just a header and a
            // footer.
            if (bodies.isNotEmpty()) {
                Column {
                    // The slots stack in this Column, whose scope is the ColumnScope that each
                    // slot requires.
                    StandardCardBody { bodies.forEach { slot -> slot(this) } }
                }
            }

            // `footer` is last in the footers list, so a trailing lambda is drawn below every
            // other footer slot that is given.
            if (footers.isNotEmpty()) {
                Column {
                    StandardCardFooter { footers.forEach { slot -> slot(this) } }
                }
            }
        }
    }
}
