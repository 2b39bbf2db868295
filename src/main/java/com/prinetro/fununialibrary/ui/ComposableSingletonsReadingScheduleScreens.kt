/*
 * Keeps 77 composable lambdas as fields of one singleton so that each is built a single time and
 * then handed out as the same object wherever it is read. Every field follows the same recipe:
 * composableLambdaInstance gets an integer key, the tracked flag false and the INSTANCE of a named
 * class as the body. The result is cast to a plain Kotlin function type. The fields share no
 * mutable state and need no call order, since all of them are set while the object initializes. 59
 * fields take no receiver, 13 take a RowScope receiver and 5 take a LazyItemScope receiver.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts below go to parameterized function types, and erasure means their type arguments
 * cannot be checked at runtime. The suppression silences that warning for every field at once. As
 * a result, a field declared with the wrong parameter list would not fail at the cast; it would
 * only show up when a caller invokes it with arguments of another shape.
 */
@Suppress("UNCHECKED_CAST")
public object `ComposableSingletons$ReadingScheduleScreensKt` {
  /**
   * Function2<Composer, Int, Unit> is the shape of a composable with no receiver: the caller
   * passes its current Composer and an Int of change flags. Kotlin object fields are assigned in
   * declaration order when the object is first accessed, so reading any one field creates all 77
   * instances together. If one initializer throws, the JVM marks the object as failed, and every
   * later access throws as well.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(111101856, false, `ComposableSingletons$ReadingScheduleScreensKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * The suffix of the class named here does not follow the field number: lambda_2 uses $12, while
   * lambda_10 further down uses $2. When searching for a body, go by the class named in the
   * initializer, not by the field's position.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(1505178678, false, `ComposableSingletons$ReadingScheduleScreensKt$12`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-23956585, false, `ComposableSingletons$ReadingScheduleScreensKt$23`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1882326922, false, `ComposableSingletons$ReadingScheduleScreensKt$34`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * This is the first RowScope form: the row's scope comes first, then the Composer and the flags.
   * It fits a slot declared as RowScope.() -> Unit, and it type-checks only where such a receiver
   * is expected.
   */
  internal val lambda_5: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(158009247, false, `ComposableSingletons$ReadingScheduleScreensKt$45`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(-1971343844, false, `ComposableSingletons$ReadingScheduleScreensKt$56`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(1435937901, false, `ComposableSingletons$ReadingScheduleScreensKt$67`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(-1815480425, false, `ComposableSingletons$ReadingScheduleScreensKt$76`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(2135065569, false, `ComposableSingletons$ReadingScheduleScreensKt$77`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * The first argument of each call is the group key the runtime uses when it starts this lambda's
   * restart group during invocation. Changing a key changes how the runtime identifies the group,
   * so keep each number as it stands when editing nearby entries.
   */
  internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(-209821887, false, `ComposableSingletons$ReadingScheduleScreensKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * The LazyItemScope form is for item content inside a lazy list. The lazy layout supplies the
   * scope as the first argument each time it composes an item.
   */
  internal val lambda_11: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-483910679, false, `ComposableSingletons$ReadingScheduleScreensKt$3`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_12: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1257732519, false, `ComposableSingletons$ReadingScheduleScreensKt$4`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_13: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(-1295591579, false, `ComposableSingletons$ReadingScheduleScreensKt$5`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

  /**
   * Because each field is a val on a singleton, a composable that receives one of these as a
   * parameter sees the identical object on every recomposition. That argument therefore never
   * compares as changed.
   */
  internal val lambda_14: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1497262130, false, `ComposableSingletons$ReadingScheduleScreensKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1474526220, false, `ComposableSingletons$ReadingScheduleScreensKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(568025658, false, `ComposableSingletons$ReadingScheduleScreensKt$8`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(-125091559, false, `ComposableSingletons$ReadingScheduleScreensKt$9`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(-1476255523, false, `ComposableSingletons$ReadingScheduleScreensKt$10`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(1164629851, false, `ComposableSingletons$ReadingScheduleScreensKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * The false passed as the second argument turns off scope tracking in the wrapper. The wrapper
   * then records no composition scopes that read it, so none are invalidated through it.
   */
  internal val lambda_20: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(287872036, false, `ComposableSingletons$ReadingScheduleScreensKt$13`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_21: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(268385894, false, `ComposableSingletons$ReadingScheduleScreensKt$14`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_22: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1635850014, false, `ComposableSingletons$ReadingScheduleScreensKt$15`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_23: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1147467766, false, `ComposableSingletons$ReadingScheduleScreensKt$16`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_24: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(376294856, false, `ComposableSingletons$ReadingScheduleScreensKt$17`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The internal modifier limits readers to this module; code elsewhere cannot reach these
   * instances directly.
   */
  internal val lambda_25: Function2<Composer, Int, Unit> = composableLambdaInstance(1890402211, false, `ComposableSingletons$ReadingScheduleScreensKt$18`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(-1642683774, false, `ComposableSingletons$ReadingScheduleScreensKt$19`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_27: Function2<Composer, Int, Unit> = composableLambdaInstance(-1377750975, false, `ComposableSingletons$ReadingScheduleScreensKt$20`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_28: Function2<Composer, Int, Unit> = composableLambdaInstance(-963952415, false, `ComposableSingletons$ReadingScheduleScreensKt$21`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_29: Function2<Composer, Int, Unit> = composableLambdaInstance(-913726198, false, `ComposableSingletons$ReadingScheduleScreensKt$22`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * A new entry needs all three parts to agree: the declared function type, the cast, and the
   * receiver of the slot it will be passed to. A mismatch between them is not caught at the cast
   * because of the suppression above.
   */
  internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(241055850, false, `ComposableSingletons$ReadingScheduleScreensKt$24`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(-145002607, false, `ComposableSingletons$ReadingScheduleScreensKt$25`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_32: Function2<Composer, Int, Unit> = composableLambdaInstance(110176305, false, `ComposableSingletons$ReadingScheduleScreensKt$26`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_33: Function2<Composer, Int, Unit> = composableLambdaInstance(576540433, false, `ComposableSingletons$ReadingScheduleScreensKt$27`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(-1295321296, false, `ComposableSingletons$ReadingScheduleScreensKt$28`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_35: Function2<Composer, Int, Unit> = composableLambdaInstance(-255627566, false, `ComposableSingletons$ReadingScheduleScreensKt$29`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_36: Function2<Composer, Int, Unit> = composableLambdaInstance(-2027169934, false, `ComposableSingletons$ReadingScheduleScreensKt$30`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * This is a LazyItemScope entry among receiver-less neighbours. Its position in the list says
   * nothing about its type, so check each declaration on its own before reusing a field.
   */
  internal val lambda_37: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(47522835, false, `ComposableSingletons$ReadingScheduleScreensKt$31`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>

  internal val lambda_38: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1263137615, false, `ComposableSingletons$ReadingScheduleScreensKt$32`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_39: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1815839455, false, `ComposableSingletons$ReadingScheduleScreensKt$33`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_40: Function2<Composer, Int, Unit> = composableLambdaInstance(-1070422282, false, `ComposableSingletons$ReadingScheduleScreensKt$35`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_41: Function2<Composer, Int, Unit> = composableLambdaInstance(1872241238, false, `ComposableSingletons$ReadingScheduleScreensKt$36`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_42: Function2<Composer, Int, Unit> = composableLambdaInstance(1175318453, false, `ComposableSingletons$ReadingScheduleScreensKt$37`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(-1099838882, false, `ComposableSingletons$ReadingScheduleScreensKt$38`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * A RowScope field cannot stand in for a Function2 one, or the reverse. The extra receiver
   * parameter changes the arity the caller uses when invoking it.
   */
  internal val lambda_44: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-733503964, false, `ComposableSingletons$ReadingScheduleScreensKt$39`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_45: Function2<Composer, Int, Unit> = composableLambdaInstance(-829734100, false, `ComposableSingletons$ReadingScheduleScreensKt$40`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_46: Function2<Composer, Int, Unit> = composableLambdaInstance(-415935540, false, `ComposableSingletons$ReadingScheduleScreensKt$41`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_47: Function2<Composer, Int, Unit> = composableLambdaInstance(287410169, false, `ComposableSingletons$ReadingScheduleScreensKt$42`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_48: Function2<Composer, Int, Unit> = composableLambdaInstance(-1489957074, false, `ComposableSingletons$ReadingScheduleScreensKt$43`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_49: Function2<Composer, Int, Unit> = composableLambdaInstance(815378711, false, `ComposableSingletons$ReadingScheduleScreensKt$44`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * From here on the suffixes again skip values: lambda_49 uses $44, and this field uses $46. The
   * missing suffix belongs to a RowScope entry declared earlier, lambda_5 with $45.
   */
  internal val lambda_50: Function2<Composer, Int, Unit> = composableLambdaInstance(-787868126, false, `ComposableSingletons$ReadingScheduleScreensKt$46`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_51: Function2<Composer, Int, Unit> = composableLambdaInstance(-1962930461, false, `ComposableSingletons$ReadingScheduleScreensKt$47`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_52: Function2<Composer, Int, Unit> = composableLambdaInstance(242844058, false, `ComposableSingletons$ReadingScheduleScreensKt$48`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_53: Function2<Composer, Int, Unit> = composableLambdaInstance(-1992200741, false, `ComposableSingletons$ReadingScheduleScreensKt$49`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_54: Function2<Composer, Int, Unit> = composableLambdaInstance(67721756, false, `ComposableSingletons$ReadingScheduleScreensKt$50`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_55: Function2<Composer, Int, Unit> = composableLambdaInstance(938543355, false, `ComposableSingletons$ReadingScheduleScreensKt$51`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_56: Function2<Composer, Int, Unit> = composableLambdaInstance(2127644253, false, `ComposableSingletons$ReadingScheduleScreensKt$52`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_57: Function2<Composer, Int, Unit> = composableLambdaInstance(1664975134, false, `ComposableSingletons$ReadingScheduleScreensKt$53`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_58: Function2<Composer, Int, Unit> = composableLambdaInstance(1830995070, false, `ComposableSingletons$ReadingScheduleScreensKt$54`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_59: Function2<Composer, Int, Unit> = composableLambdaInstance(-112954978, false, `ComposableSingletons$ReadingScheduleScreensKt$55`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * All of these fields are created eagerly together with the object, whether or not a particular
   * screen ever reads them. A field that is never read still costs one wrapper allocation at first
   * access.
   */
  internal val lambda_60: Function2<Composer, Int, Unit> = composableLambdaInstance(-251740385, false, `ComposableSingletons$ReadingScheduleScreensKt$57`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_61: Function2<Composer, Int, Unit> = composableLambdaInstance(1086648798, false, `ComposableSingletons$ReadingScheduleScreensKt$58`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_62: Function2<Composer, Int, Unit> = composableLambdaInstance(407260478, false, `ComposableSingletons$ReadingScheduleScreensKt$59`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_63: Function2<Composer, Int, Unit> = composableLambdaInstance(152854385, false, `ComposableSingletons$ReadingScheduleScreensKt$60`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_64: Function2<Composer, Int, Unit> = composableLambdaInstance(-460069897, false, `ComposableSingletons$ReadingScheduleScreensKt$61`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_65: Function2<Composer, Int, Unit> = composableLambdaInstance(190668320, false, `ComposableSingletons$ReadingScheduleScreensKt$62`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_66: Function2<Composer, Int, Unit> = composableLambdaInstance(611953722, false, `ComposableSingletons$ReadingScheduleScreensKt$63`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_67: Function2<Composer, Int, Unit> = composableLambdaInstance(-884018919, false, `ComposableSingletons$ReadingScheduleScreensKt$64`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_68: Function2<Composer, Int, Unit> = composableLambdaInstance(-1104755774, false, `ComposableSingletons$ReadingScheduleScreensKt$65`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_69: Function2<Composer, Int, Unit> = composableLambdaInstance(-1222392543, false, `ComposableSingletons$ReadingScheduleScreensKt$66`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_70: Function2<Composer, Int, Unit> = composableLambdaInstance(1841282210, false, `ComposableSingletons$ReadingScheduleScreensKt$68`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_71: Function2<Composer, Int, Unit> = composableLambdaInstance(-1340029312, false, `ComposableSingletons$ReadingScheduleScreensKt$69`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_72: Function2<Composer, Int, Unit> = composableLambdaInstance(-1457666081, false, `ComposableSingletons$ReadingScheduleScreensKt$70`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_73: Function2<Composer, Int, Unit> = composableLambdaInstance(273966510, false, `ComposableSingletons$ReadingScheduleScreensKt$71`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_74: Function2<Composer, Int, Unit> = composableLambdaInstance(1302222414, false, `ComposableSingletons$ReadingScheduleScreensKt$72`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * Like the other RowScope fields, this and the next are invoked with the row's scope as the
   * first argument, ahead of the Composer.
   */
  internal val lambda_75: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1143473068, false, `ComposableSingletons$ReadingScheduleScreensKt$73`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_76: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(775580771, false, `ComposableSingletons$ReadingScheduleScreensKt$74`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * This is the last field, so it is assigned last during initialization. Any field added after it
   * is created after every existing one, and existing reads are unaffected.
   */
  internal val lambda_77: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1683597871, false, `ComposableSingletons$ReadingScheduleScreensKt$75`.INSTANCE) as Function3<LazyItemScope, Composer, Int, Unit>
}
