/*
 * Holds eight singleton composable lambdas, each created once when the object initializes by
 * wrapping a `$1`–`$8` INSTANCE block with composableLambdaInstance and casting it to a plain
 * function type, so every caller shares the same instance.
 */
package com.evrevik.portal.ui.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts below are unchecked because the generic parameters of the function types are erased at
 * runtime.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$EmployeesKt` {
  /**
   * Only this field takes a LazyItemScope receiver before the Composer and Int arguments, so it
   * fits a lazy list item; the other seven take just Composer and Int.
   */
  internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
      composableLambdaInstance(
        -322551225,
        false,
        `ComposableSingletons$EmployeesKt$1`.INSTANCE
      ) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * The integer is the lambda's key, and false is passed as the tracked argument.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        676173669,
        false,
        `ComposableSingletons$EmployeesKt$2`.INSTANCE
      ) as Function2<Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        112741215,
        false,
        `ComposableSingletons$EmployeesKt$3`.INSTANCE
      ) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1820130446,
        false,
        `ComposableSingletons$EmployeesKt$4`.INSTANCE
      ) as Function2<Composer, Int, Unit>

  internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -379001299,
        false,
        `ComposableSingletons$EmployeesKt$5`.INSTANCE
      ) as Function2<Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1716834252,
        false,
        `ComposableSingletons$EmployeesKt$6`.INSTANCE
      ) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1468323606,
        false,
        `ComposableSingletons$EmployeesKt$7`.INSTANCE
      ) as Function2<Composer, Int, Unit>

  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -548656078,
        false,
        `ComposableSingletons$EmployeesKt$8`.INSTANCE
      ) as Function2<Composer, Int, Unit>
}
