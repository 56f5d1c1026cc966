/*
 * Holds ten composable lambdas as vals of one object, each built by composableLambdaInstance and
 * cast to a plain function type that takes a Composer and an Int. Because the object initializes
 * each val once, every composition reuses the same lambda objects instead of creating new ones.
 * Three of them draw fixed 20 dp icons with text labels. The rest take their bodies from the
 * INSTANCE singletons of separately named classes.
 */
package com.evrevik.portal.ui.client

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evrevik.portal.R

// Shared composable lambda instances used by the work order screens
object `ComposableSingletons$WorkOrdersKt` {
  /**
   * The LazyItemScope receiver in its type lets this lambda serve as the content of a lazy list
   * item, unlike the Function2 lambdas that follow.
   */
  internal val lambda_1: Function3<LazyItemScope, Composer?, Int, Unit> = composableLambdaInstance(-876427059, false, `ComposableSingletons$WorkOrdersKt$1`.INSTANCE) as Function3<LazyItemScope, Composer?, Int, Unit>

  /**
   * The first argument is the key composableLambdaInstance uses to identify the lambda, and every
   * key in this object differs from the others.
   */
  internal val lambda_2: Function2<Composer?, Int, Unit> = composableLambdaInstance(160619843, false, `ComposableSingletons$WorkOrdersKt$3`.INSTANCE) as Function2<Composer?, Int, Unit>

  internal val lambda_3: Function2<Composer?, Int, Unit> = composableLambdaInstance(689996282, false, `ComposableSingletons$WorkOrdersKt$4`.INSTANCE) as Function2<Composer?, Int, Unit>

  internal val lambda_4: Function2<Composer?, Int, Unit> = composableLambdaInstance(708423035, false, `ComposableSingletons$WorkOrdersKt$5`.INSTANCE) as Function2<Composer?, Int, Unit>

  internal val lambda_5: Function2<Composer?, Int, Unit> = composableLambdaInstance(726849788, false, `ComposableSingletons$WorkOrdersKt$6`.INSTANCE) as Function2<Composer?, Int, Unit>

  /**
   * The content description string is what accessibility services read, so changing it alters the
   * spoken output, not the drawn icon.
   */
  internal val lambda_6: Function2<Composer?, Int, Unit> = composableLambdaInstance(745276541, false, @Composable {
        Icon(
          painterResource(R.drawable.fal_note_sticky),
          "Notes",
          Modifier.size(20.dp),
          Color(0xFFFFC107)
        )
      }) as Function2<Composer?, Int, Unit>

  internal val lambda_7: Function2<Composer?, Int, Unit> = composableLambdaInstance(1074597406, false, @Composable {
        Icon(
          painterResource(R.drawable.fal_list_alt),
          "Details",
          Modifier.size(20.dp),
          Color(0xFF17A2B8)
        )
      }) as Function2<Composer?, Int, Unit>

  internal val lambda_8: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1445861355, false, @Composable {
        Icon(
          painterResource(R.drawable.fal_people_arrows),
          "Tech List",
          Modifier.size(20.dp),
          Color(0xFFFF8C00)
        )
      }) as Function2<Composer?, Int, Unit>

  internal val lambda_9: Function2<Composer?, Int, Unit> = composableLambdaInstance(763703294, false, `ComposableSingletons$WorkOrdersKt$10`.INSTANCE) as Function2<Composer?, Int, Unit>

  internal val lambda_10: Function2<Composer?, Int, Unit> = composableLambdaInstance(-1427434602, false, `ComposableSingletons$WorkOrdersKt$2`.INSTANCE) as Function2<Composer?, Int, Unit>
}
