/*
 * Defines the app's fixed colour palette as top-level Compose Color constants, each built from a
 * 32-bit ARGB literal whose top byte is alpha. Most of the file is six sets of 35 colours that use
 * the same role names in the same order: light, light medium contrast, light high contrast, dark,
 * dark medium contrast and dark high contrast. After them come app-specific colours for floating
 * action buttons, a tonal button, widget segments, widget surfaces and alert states. Most values
 * are independent literals even when they equal another constant, so a shared value has to be
 * edited everywhere it appears; alertOk is the one alias.
 */
package com.dalrevo.companion.ui.components.theme

import androidx.compose.ui.graphics.Color

/**
 * Start of the light set. Every one of the six sets lists the same 35 roles in this order, from
 * primary through surfaceContainerHighest, so a role added or renamed here has to change in all
 * six sets to keep them parallel.
 */
val primaryLight = Color(0xFF436900)
val onPrimaryLight = Color(0xFFFFFFFF)
/**
 * The literal 0xFF82B732 also appears in primaryContainerDark, primaryContainerDarkMediumContrast
 * and ugcsGreen. These are separate literals, so editing one leaves the others unchanged. alertOk
 * is different, because it reads ugcsGreen directly.
 */
val primaryContainerLight = Color(0xFF82B732)
val onPrimaryContainerLight = Color(0xFF2A4400)

val secondaryLight = Color(0xFF506531)
val onSecondaryLight = Color(0xFFFFFFFF)
val secondaryContainerLight = Color(0xFFD2ECAA)
val onSecondaryContainerLight = Color(0xFF566B36)

val tertiaryLight = Color(0xFF1F6774)
val onTertiaryLight = Color(0xFFFFFFFF)
val tertiaryContainerLight = Color(0xFF7FC0CF)
val onTertiaryContainerLight = Color(0xFF004F5B)

val errorLight = Color(0xFFBA1A1A)
val onErrorLight = Color(0xFFFFFFFF)
val errorContainerLight = Color(0xFFFFDAD6)
val onErrorContainerLight = Color(0xFF93000A)

/**
 * background, surface and surfaceBright share 0xFFF8FBEB in this set. All three light contrast
 * sets keep that same background value and change only the colours drawn on top of it.
 */
val backgroundLight = Color(0xFFF8FBEB)
val onBackgroundLight = Color(0xFF191D14)
val surfaceLight = Color(0xFFF8FBEB)
val onSurfaceLight = Color(0xFF191D14)

val surfaceVariantLight = Color(0xFFDFE5CE)
val onSurfaceVariantLight = Color(0xFF434938)
val outlineLight = Color(0xFF737A66)
val outlineVariantLight = Color(0xFFC3C9B3)

val scrimLight = Color(0xFF000000)
val inverseSurfaceLight = Color(0xFF2E3228)
val inverseOnSurfaceLight = Color(0xFFF0F2E3)
/**
 * inversePrimaryLight and primaryDark hold the same literal, 0xFFA0D74F. inversePrimaryDark and
 * primaryLight likewise share 0xFF436900, so the light and dark primaries mirror each other.
 */
val inversePrimaryLight = Color(0xFFA0D74F)

val surfaceDimLight = Color(0xFFD9DBCD)
val surfaceBrightLight = Color(0xFFF8FBEB)
/**
 * The five container steps get darker from Lowest to Highest. For example, the red channel runs
 * FF, F2, ED, E7, E1, and the other sets keep the same direction for their own tones.
 */
val surfaceContainerLowestLight = Color(0xFFFFFFFF)
val surfaceContainerLowLight = Color(0xFFF2F5E6)
val surfaceContainerLight = Color(0xFFEDEFE0)
val surfaceContainerHighLight = Color(0xFFE7EADA)
val surfaceContainerHighestLight = Color(0xFFE1E4D5)
/**
 * Start of the light medium-contrast set, with no blank line before it. Background and surface
 * stay 0xFFF8FBEB while text colours deepen: onSurface goes from 0xFF191D14 in the base set to
 * 0xFF0F120A here and to 0xFF000000 in the high-contrast set.
 */
val primaryLightMediumContrast = Color(0xFF253D00)
val onPrimaryLightMediumContrast = Color(0xFFFFFFFF)
val primaryContainerLightMediumContrast = Color(0xFF4E7900)
val onPrimaryContainerLightMediumContrast = Color(0xFFFFFFFF)
val secondaryLightMediumContrast = Color(0xFF293C0C)
val onSecondaryLightMediumContrast = Color(0xFFFFFFFF)
val secondaryContainerLightMediumContrast = Color(0xFF5E743E)
val onSecondaryContainerLightMediumContrast = Color(0xFFFFFFFF)
val tertiaryLightMediumContrast = Color(0xFF003C46)
val onTertiaryLightMediumContrast = Color(0xFFFFFFFF)
val tertiaryContainerLightMediumContrast = Color(0xFF327684)
val onTertiaryContainerLightMediumContrast = Color(0xFFFFFFFF)
val errorLightMediumContrast = Color(0xFF740006)
val onErrorLightMediumContrast = Color(0xFFFFFFFF)
val errorContainerLightMediumContrast = Color(0xFFCF2C27)
val onErrorContainerLightMediumContrast = Color(0xFFFFFFFF)
val backgroundLightMediumContrast = Color(0xFFF8FBEB)
val onBackgroundLightMediumContrast = Color(0xFF191D14)
val surfaceLightMediumContrast = Color(0xFFF8FBEB)
val onSurfaceLightMediumContrast = Color(0xFF0F120A)
val surfaceVariantLightMediumContrast = Color(0xFFDFE5CE)
val onSurfaceVariantLightMediumContrast = Color(0xFF323828)
val outlineLightMediumContrast = Color(0xFF4E5543)
val outlineVariantLightMediumContrast = Color(0xFF69705D)
val scrimLightMediumContrast = Color(0xFF000000)
val inverseSurfaceLightMediumContrast = Color(0xFF2E3228)
val inverseOnSurfaceLightMediumContrast = Color(0xFFF0F2E3)
val inversePrimaryLightMediumContrast = Color(0xFFA0D74F)
val surfaceDimLightMediumContrast = Color(0xFFC5C8B9)
val surfaceBrightLightMediumContrast = Color(0xFFF8FBEB)
val surfaceContainerLowestLightMediumContrast = Color(0xFFFFFFFF)
val surfaceContainerLowLightMediumContrast = Color(0xFFF2F5E6)
val surfaceContainerLightMediumContrast = Color(0xFFE7EADA)
val surfaceContainerHighLightMediumContrast = Color(0xFFDCDECF)
val surfaceContainerHighestLightMediumContrast = Color(0xFFD0D3C4)
/**
 * Start of the light high-contrast set. Here every on-container colour and onPrimary, onSecondary,
 * onTertiary and onError is 0xFFFFFFFF, while onSurface and onSurfaceVariant are 0xFF000000.
 */
val primaryLightHighContrast = Color(0xFF1E3200)
val onPrimaryLightHighContrast = Color(0xFFFFFFFF)
val primaryContainerLightHighContrast = Color(0xFF335100)
val onPrimaryContainerLightHighContrast = Color(0xFFFFFFFF)
val secondaryLightHighContrast = Color(0xFF1F3103)
val onSecondaryLightHighContrast = Color(0xFFFFFFFF)
val secondaryContainerLightHighContrast = Color(0xFF3B4F1E)
val onSecondaryContainerLightHighContrast = Color(0xFFFFFFFF)
val tertiaryLightHighContrast = Color(0xFF00313A)
val onTertiaryLightHighContrast = Color(0xFFFFFFFF)
val tertiaryContainerLightHighContrast = Color(0xFF00515D)
val onTertiaryContainerLightHighContrast = Color(0xFFFFFFFF)
val errorLightHighContrast = Color(0xFF600004)
val onErrorLightHighContrast = Color(0xFFFFFFFF)
val errorContainerLightHighContrast = Color(0xFF98000A)
val onErrorContainerLightHighContrast = Color(0xFFFFFFFF)
val backgroundLightHighContrast = Color(0xFFF8FBEB)
val onBackgroundLightHighContrast = Color(0xFF191D14)
val surfaceLightHighContrast = Color(0xFFF8FBEB)
val onSurfaceLightHighContrast = Color(0xFF000000)
val surfaceVariantLightHighContrast = Color(0xFFDFE5CE)
val onSurfaceVariantLightHighContrast = Color(0xFF000000)
val outlineLightHighContrast = Color(0xFF282E1F)
val outlineVariantLightHighContrast = Color(0xFF454B3A)
val scrimLightHighContrast = Color(0xFF000000)
val inverseSurfaceLightHighContrast = Color(0xFF2E3228)
val inverseOnSurfaceLightHighContrast = Color(0xFFFFFFFF)
val inversePrimaryLightHighContrast = Color(0xFFA0D74F)
val surfaceDimLightHighContrast = Color(0xFFB7BAAC)
val surfaceBrightLightHighContrast = Color(0xFFF8FBEB)
val surfaceContainerLowestLightHighContrast = Color(0xFFFFFFFF)
val surfaceContainerLowLightHighContrast = Color(0xFFF0F2E3)
val surfaceContainerLightHighContrast = Color(0xFFE1E4D5)
val surfaceContainerHighLightHighContrast = Color(0xFFD3D6C7)
val surfaceContainerHighestLightHighContrast = Color(0xFFC5C8B9)
/**
 * Start of the dark set. Its primary equals inversePrimaryLight, and its inversePrimary equals
 * primaryLight.
 */
val primaryDark = Color(0xFFA0D74F)
val onPrimaryDark = Color(0xFF213600)
val primaryContainerDark = Color(0xFF82B732)
val onPrimaryContainerDark = Color(0xFF2A4400)
val secondaryDark = Color(0xFFB6CF90)
val onSecondaryDark = Color(0xFF233606)
val secondaryContainerDark = Color(0xFF3B4F1E)
val onSecondaryContainerDark = Color(0xFFA8C183)
val tertiaryDark = Color(0xFF9BDCEB)
val onTertiaryDark = Color(0xFF00363F)
val tertiaryContainerDark = Color(0xFF7FC0CF)
val onTertiaryContainerDark = Color(0xFF004F5B)
val errorDark = Color(0xFFFFB4AB)
val onErrorDark = Color(0xFF690005)
val errorContainerDark = Color(0xFF93000A)
val onErrorContainerDark = Color(0xFFFFDAD6)
/**
 * background, surface and surfaceDim are 0xFF11150C in all three dark sets. The widgetSurfaceDark
 * constant below repeats the same literal separately.
 */
val backgroundDark = Color(0xFF11150C)
val onBackgroundDark = Color(0xFFE1E4D5)
val surfaceDark = Color(0xFF11150C)
val onSurfaceDark = Color(0xFFE1E4D5)
val surfaceVariantDark = Color(0xFF434938)
val onSurfaceVariantDark = Color(0xFFC3C9B3)
val outlineDark = Color(0xFF8D937F)
val outlineVariantDark = Color(0xFF434938)
val scrimDark = Color(0xFF000000)
val inverseSurfaceDark = Color(0xFFE1E4D5)
val inverseOnSurfaceDark = Color(0xFF2E3228)
val inversePrimaryDark = Color(0xFF436900)
val surfaceDimDark = Color(0xFF11150C)
val surfaceBrightDark = Color(0xFF373B30)
/**
 * In the dark sets the container steps get lighter from Lowest to Highest, the reverse of the
 * light sets. Here the red channel runs 0C, 19, 1D, 28, 32.
 */
val surfaceContainerLowestDark = Color(0xFF0C0F07)
val surfaceContainerLowDark = Color(0xFF191D14)
val surfaceContainerDark = Color(0xFF1D2117)
val surfaceContainerHighDark = Color(0xFF282B21)
val surfaceContainerHighestDark = Color(0xFF32362C)
/**
 * Start of the dark medium-contrast set. onSurface rises from 0xFFE1E4D5 in the base dark set to
 * 0xFFFFFFFF here, while onBackground keeps 0xFFE1E4D5.
 */
val primaryDarkMediumContrast = Color(0xFFB5EE63)
val onPrimaryDarkMediumContrast = Color(0xFF192B00)
val primaryContainerDarkMediumContrast = Color(0xFF82B732)
val onPrimaryContainerDarkMediumContrast = Color(0xFF122100)
val secondaryDarkMediumContrast = Color(0xFFCCE5A4)
val onSecondaryDarkMediumContrast = Color(0xFF192B00)
val secondaryContainerDarkMediumContrast = Color(0xFF81995F)
val onSecondaryContainerDarkMediumContrast = Color(0xFF000000)
val tertiaryDarkMediumContrast = Color(0xFFA5E7F6)
val onTertiaryDarkMediumContrast = Color(0xFF002A32)
val tertiaryContainerDarkMediumContrast = Color(0xFF7FC0CF)
val onTertiaryContainerDarkMediumContrast = Color(0xFF002F37)
val errorDarkMediumContrast = Color(0xFFFFD2CC)
val onErrorDarkMediumContrast = Color(0xFF540003)
val errorContainerDarkMediumContrast = Color(0xFFFF5449)
val onErrorContainerDarkMediumContrast = Color(0xFF000000)
val backgroundDarkMediumContrast = Color(0xFF11150C)
val onBackgroundDarkMediumContrast = Color(0xFFE1E4D5)
val surfaceDarkMediumContrast = Color(0xFF11150C)
val onSurfaceDarkMediumContrast = Color(0xFFFFFFFF)
val surfaceVariantDarkMediumContrast = Color(0xFF434938)
val onSurfaceVariantDarkMediumContrast = Color(0xFFD9DFC8)
val outlineDarkMediumContrast = Color(0xFFAEB59F)
val outlineVariantDarkMediumContrast = Color(0xFF8C937E)
val scrimDarkMediumContrast = Color(0xFF000000)
val inverseSurfaceDarkMediumContrast = Color(0xFFE1E4D5)
val inverseOnSurfaceDarkMediumContrast = Color(0xFF282B21)
val inversePrimaryDarkMediumContrast = Color(0xFF335000)
val surfaceDimDarkMediumContrast = Color(0xFF11150C)
val surfaceBrightDarkMediumContrast = Color(0xFF42463B)
val surfaceContainerLowestDarkMediumContrast = Color(0xFF060803)
val surfaceContainerLowDarkMediumContrast = Color(0xFF1B1F15)
val surfaceContainerDarkMediumContrast = Color(0xFF26291F)
val surfaceContainerHighDarkMediumContrast = Color(0xFF30342A)
val surfaceContainerHighestDarkMediumContrast = Color(0xFF3B3F34)
/**
 * Start of the dark high-contrast set. The container ladder starts at 0xFF000000 for Lowest, and
 * onPrimary, onSecondary, onTertiary and onError are all 0xFF000000.
 */
val primaryDarkHighContrast = Color(0xFFD1FF8E)
val onPrimaryDarkHighContrast = Color(0xFF000000)
val primaryContainerDarkHighContrast = Color(0xFF9CD34C)
val onPrimaryContainerDarkHighContrast = Color(0xFF060E00)
val secondaryDarkHighContrast = Color(0xFFDFF9B6)
val onSecondaryDarkHighContrast = Color(0xFF000000)
val secondaryContainerDarkHighContrast = Color(0xFFB2CB8C)
val onSecondaryContainerDarkHighContrast = Color(0xFF060E00)
val tertiaryDarkHighContrast = Color(0xFFD3F6FF)
val onTertiaryDarkHighContrast = Color(0xFF000000)
val tertiaryContainerDarkHighContrast = Color(0xFF8CCDDC)
val onTertiaryContainerDarkHighContrast = Color(0xFF000D11)
val errorDarkHighContrast = Color(0xFFFFECE9)
val onErrorDarkHighContrast = Color(0xFF000000)
val errorContainerDarkHighContrast = Color(0xFFFFAEA4)
val onErrorContainerDarkHighContrast = Color(0xFF220001)
val backgroundDarkHighContrast = Color(0xFF11150C)
val onBackgroundDarkHighContrast = Color(0xFFE1E4D5)
val surfaceDarkHighContrast = Color(0xFF11150C)
val onSurfaceDarkHighContrast = Color(0xFFFFFFFF)
val surfaceVariantDarkHighContrast = Color(0xFF434938)
val onSurfaceVariantDarkHighContrast = Color(0xFFFFFFFF)
val outlineDarkHighContrast = Color(0xFFECF3DB)
val outlineVariantDarkHighContrast = Color(0xFFBFC5AF)
val scrimDarkHighContrast = Color(0xFF000000)
val inverseSurfaceDarkHighContrast = Color(0xFFE1E4D5)
val inverseOnSurfaceDarkHighContrast = Color(0xFF000000)
val inversePrimaryDarkHighContrast = Color(0xFF335000)
val surfaceDimDarkHighContrast = Color(0xFF11150C)
val surfaceBrightDarkHighContrast = Color(0xFF4E5146)
val surfaceContainerLowestDarkHighContrast = Color(0xFF000000)
val surfaceContainerLowDarkHighContrast = Color(0xFF1D2117)
val surfaceContainerDarkHighContrast = Color(0xFF2E3228)
val surfaceContainerHighDarkHighContrast = Color(0xFF393D32)
val surfaceContainerHighestDarkHighContrast = Color(0xFF45483D)

// Custom application colors
val ugcsGreen = Color(0xFF82B732)
/**
 * The alpha byte here is 0x99, which is 153 of 255 or about 60% opaque, so content behind the
 * button shows through. Every other colour in the file has an alpha of 0xFF.
 */
val supportFabBackground = Color(0x99A54F4F)
val supportFabContent = Color(0xFFCEC3C3)
/**
 * extendedFabBackground and extendedFabContent are their own literals. They do not match any of
 * the six sets above, so changing those sets does not affect these two.
 */
val extendedFabBackground = Color(0xFF659F1F)
val extendedFabContent = Color(0xFFEBEFE3)

// Tonal button color
val tonalButtonColor = Color(0xFFD2D2D2)

// Shared widget colors
val criticalSegment = Color(0xFFCF0000)
/**
 * navigationOffIcon is a fixed literal with no light or dark variant, so it stays the same
 * whichever set is in use.
 */
val navigationOffIcon = Color(0xFFB3261E)

// Widget surface colors
val widgetOnSurfaceDark = Color(0xFFE1E4D5)
/**
 * widgetOnSurfaceDark, widgetOutlineDark, widgetSurfaceDark and widgetSurfaceVariantDark repeat
 * the onSurfaceDark, outlineDark, surfaceDark and surfaceVariantDark literals as separate values.
 * Editing the dark set does not update them.
 */
val widgetOutlineDark = Color(0xFF8D937F)
/**
 * This constant belongs to a group of three segment colours together with criticalSegment and
 * warnSegment. The declarations are interleaved with the widget surface colours, so all three
 * should be looked for when one changes.
 */
val safeSegment = Color(0xFF1F8F00)
val widgetSurfaceDark = Color(0xFF11150C)
val widgetSurfaceVariantDark = Color(0xFF434938)
val warnSegment = Color(0xFFFFD400)

/**
 * DeepPurple is written with a capital first letter, unlike every other constant here, so
 * references must use that exact spelling.
 */
val DeepPurple = Color(0xFF21005D)

// Alert status colors
val alertCritical = Color(0xFFED1C24)
/**
 * alertWarning and alertCritical are standalone literals. alertOk, by contrast, aliases ugcsGreen,
 * so it has to stay declared after ugcsGreen, because top-level vals in one file are initialised
 * in textual order.
 */
val alertWarning = Color(0xFFFF9900)
/**
 * This is an alias rather than its own literal. Changing ugcsGreen also changes the OK alert
 * colour.
 */
val alertOk = ugcsGreen

/**
 * M3Error, 0xFFAB3A3A, matches neither errorLight, 0xFFBA1A1A, nor errorDark, 0xFFFFB4AB, so
 * changing the scheme error roles leaves it as it is.
 */
val M3Error = Color(0xFFAB3A3A)
/**
 * M3OnError equals onErrorLight, 0xFFFFFFFF, but as a separate literal.
 */
val M3OnError = Color(0xFFFFFFFF)
