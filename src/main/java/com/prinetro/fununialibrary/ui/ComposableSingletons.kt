/*
 * Builds ninety-nine ready-made composable lambdas once, inside one Kotlin object, and hands each
 * out as the same instance on every read. Each field wraps an empty block with
 * composableLambdaInstance. The block has one of two shapes: a RowScope receiver plus Composer and
 * change-flag Int, which is the calling shape of a @Composable RowScope.() -> Unit slot, or just
 * Composer and Int, which is a plain @Composable () -> Unit slot. None of the blocks emits
 * anything, so passing one fills a composable slot with no content. Code in the module can read a
 * lambda through its public field or through the matching internal getLambda_N, and both return
 * whatever the field holds at that moment.
 */
package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances for the PDF viewer screen, keyed by a stable hash.
public final object `ComposableSingletons$PdfViewerScreenKt` {
  @JvmField
  public var lambda_1: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(358839448, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * lambda_2 has no receiver. Its two parameters are the Composer passed through every composable
   * call and the Int of change flags, and the empty block ignores both, so the value fits any slot
   * typed as a plain composable with no arguments.
   */
  @JvmField
  public var lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2015822753, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * Apart from the field it lives in, the key literal is the only difference between lambda_3 and
   * lambda_1: both have the RowScope shape, both pass false for tracking, and both have an empty
   * body.
   */
  @JvmField
  public var lambda_3: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(640797121, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * The RowScope receiver is ignored, so calling lambda_4 as row content adds no children and
   * applies no weight or alignment inside the row.
   */
  @JvmField
  public var lambda_4: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-495147325, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * Calling lambda_5 with any changed flags, zero included, runs the same empty block. The Int
   * only tells a callee which inputs may have changed, and this block has no inputs to skip or
   * recompute.
   */
  @JvmField
  public var lambda_5: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-781943864, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * All properties of this object are initialized in declaration order when the JVM first
   * initializes its class. The first read of any single field therefore builds all ninety-nine
   * wrappers. The JVM class-initialization lock makes that happen only once, even when several
   * threads arrive together.
   */
  @JvmField
  public var lambda_6: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1326304995, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * Every caller that reads lambda_7 gets the same reference. A composable that compares a lambda
   * parameter with its previous value sees this one as equal across recompositions, so this
   * parameter alone never makes it recompose.
   */
  @JvmField
  public var lambda_7: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(943684512, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * lambda_7 and lambda_8 are consecutive RowScope fields with identical empty bodies. Swapping
   * their uses changes only the key the runtime sees, not what appears on screen.
   */
  @JvmField
  public var lambda_8: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-192259934, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * Invoking lambda_9 emits no layout node and reads no snapshot state, so nothing inside it can
   * invalidate the scope that called it.
   */
  @JvmField
  public var lambda_9: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-479056473, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * The underscores name every parameter as unused, so the block cannot read the Composer or
   * flags. The wrapper still receives them and uses the Composer for its own group before the
   * block runs.
   */
  @JvmField
  public var lambda_10: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1629192386, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_11: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1246571903, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_12: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(110627457, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * lambda_13, lambda_14 and lambda_15 are three no-receiver fields in a row. Any of them can
   * stand where a plain composable is expected, and none of them can stand where RowScope content
   * is required.
   */
  @JvmField
  public var lambda_13: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-176169082, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_14: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1932079777, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * These wrappers are only meaningful when invoked with the Composer that is active during
   * composition. Calling lambda_15 from ordinary code needs a Composer to pass, because the
   * wrapper uses it to start its group.
   */
  @JvmField
  public var lambda_15: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1365167744, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_16: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1549459294, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_17: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(413514848, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_18: Function2<Composer, Int, Unit> =
      composableLambdaInstance(126718309, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * The key is fixed when lambda_19 is built and never changes afterward. Assigning a new wrapper
   * to this var is the only way to give callers a different key through this field.
   */
  @JvmField
  public var lambda_19: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2060000128, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_20: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1668055135, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_21: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1852346685, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_22: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(716402239, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * Compositions that already received lambda_23 keep the reference they were given. A later
   * assignment to the field reaches them only when they read the field or the getter again.
   */
  @JvmField
  public var lambda_23: Function2<Composer, Int, Unit> =
      composableLambdaInstance(429605700, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_24: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-138366523, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_25 is the first field whose block ends with an explicit Unit expression instead of an
   * empty body. In Kotlin both forms return Unit, so the two styles behave the same when invoked.
   */
  @JvmField
  public var lambda_25: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-2139733220, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_26: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1019289630, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_27: Function2<Composer, Int, Unit> =
      composableLambdaInstance(732493091, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * Although lambda_28 spells out Unit, its declared type still ends in Unit. An assignment of a
   * block that returns a value would not match the field type.
   */
  @JvmField
  public var lambda_28: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1454225346, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_29 returns to the empty-body style. Mixed styles in this object have no effect on
   * shape, key handling or result.
   */
  @JvmField
  public var lambda_29: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1836845829, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_30: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1322177021, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_31: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1035380482, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_32: Function2<Composer, Int, Unit> =
      composableLambdaInstance(467408259, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * The object holds these wrappers statically for as long as its class stays loaded. lambda_33
   * and every other field are never released or rebuilt between screens.
   */
  @JvmField
  public var lambda_33: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1533958438, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_34: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1625064412, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_35: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1338267873, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_36: Function2<Composer, Int, Unit> =
      composableLambdaInstance(770295650, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_37 and lambda_38 form another RowScope pair. Like the earlier pairs, each can be passed
   * where content runs inside a Row receiver.
   */
  @JvmField
  public var lambda_37: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1231071047, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_38: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1927951803, false) { _: RowScope, _: Composer, _: Int -> } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_39: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1641155264, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_40: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1073183041, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_41 starts a run of eleven no-receiver fields, through lambda_51, with no RowScope entry
   * among them.
   */
  @JvmField
  public var lambda_41: Function2<Composer, Int, Unit> =
      composableLambdaInstance(141764326, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_42: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1567314590, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_43: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-584511928, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_44: Function2<Composer, Int, Unit> =
      composableLambdaInstance(488553912, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_45: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1515908513, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_46 switches the body to an explicit Unit in the middle of that run. It remains the same
   * two-argument shape as its neighbours.
   */
  @JvmField
  public var lambda_46: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-397259906, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_47: Function2<Composer, Int, Unit> =
      composableLambdaInstance(721388701, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_48: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1840037308, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_49: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1906655875, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_50: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1336281381, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_51 closes the no-receiver run and is the only field in it after lambda_45 without an
   * explicit Unit body.
   */
  @JvmField
  public var lambda_51: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-217632774, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_52 and lambda_53 bring the RowScope shape back. The cast on each narrows the wrapper to
   * Function3 with RowScope first, so a Function2 value cannot be assigned to either field.
   */
  @JvmField
  public var lambda_52: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(2137577785, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_53: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1426679838, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_54: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-780568585, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_55 through lambda_58 are four RowScope fields in succession, each built with false
   * tracking and an empty Unit body.
   */
  @JvmField
  public var lambda_55: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1302637964, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_56: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1000110141, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_57: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-348496970, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_58: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1214803980, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_59: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1247524367, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_60: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1026234354, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_61 sits alone as a RowScope field between two no-receiver fields. Its type, not its
   * position, decides which slots accept it.
   */
  @JvmField
  public var lambda_61: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1126259283, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_62: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-706379666, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_63: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(1875634236, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_64: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-2007230323, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_65: Function2<Composer, Int, Unit> =
      composableLambdaInstance(455098024, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_66: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(218379334, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * The Int parameter of lambda_67 receives whatever flags its caller computes. Because the block
   * ignores it, passing different values changes nothing the block does.
   */
  @JvmField
  public var lambda_67: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1643475553, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_68: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-413635410, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_69: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(499971711, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_70: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1257714688, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_71: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-2130298317, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_72: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1895883094, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_73: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-673280469, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_74: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(470623123, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_75: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(659728994, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_76: Function2<Composer, Int, Unit> =
      composableLambdaInstance(590075559, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_77 is the last field with an empty body. Every field after it, through lambda_99, ends
   * its block with Unit.
   */
  @JvmField
  public var lambda_77: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-985544736, false) { _: Composer, _: Int -> } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_78: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1858128365, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_79: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1623713142, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_80: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-401110517, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * lambda_81 and lambda_82 repeat the RowScope pair layout. Each is built once during object
   * initialization, like all other fields.
   */
  @JvmField
  public var lambda_81: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(742793075, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_82: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(931898946, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_83: Function2<Composer, Int, Unit> =
      composableLambdaInstance(862245511, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_84: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-417626590, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_85: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-355639631, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_86: Function2<Composer, Int, Unit> =
      composableLambdaInstance(558442038, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_87: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1665701585, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_88: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1692992516, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_89: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1924740429, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_90: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1603759628, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  /**
   * A RowScope receiver only gives the block access to row-specific modifiers. lambda_91 uses none
   * of them, so it does the same nothing whether called in a Row or with any other RowScope value.
   */
  @JvmField
  public var lambda_91: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-2131886819, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_92: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-210291090, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_93: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1973222834, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_94: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(589535072, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_95: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(505569649, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  @JvmField
  public var lambda_96: Function2<Composer, Int, Unit> =
      composableLambdaInstance(1645165260, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_97: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-164065637, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  @JvmField
  public var lambda_98: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(662259071, false) { _: RowScope, _: Composer, _: Int -> Unit } as
      Function3<RowScope, Composer, Int, Unit>
  
  /**
   * lambda_99 closes the field list and is the last initializer to run. Its declared two-argument
   * type makes an assignment of a RowScope lambda fail to type-check.
   */
  @JvmField
  public var lambda_99: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-631432753, false) { _: Composer, _: Int -> Unit } as
      Function2<Composer, Int, Unit>
  
  internal fun getLambda_1(): Function3<RowScope, Composer, Int, Unit> = lambda_1
  
  /**
   * getLambda_2 declares the same Function2 type as its field, so callers get the narrowed shape
   * without casting again.
   */
  internal fun getLambda_2(): Function2<Composer, Int, Unit> = lambda_2
  
  internal fun getLambda_3(): Function3<RowScope, Composer, Int, Unit> = lambda_3
  
  internal fun getLambda_4(): Function3<RowScope, Composer, Int, Unit> = lambda_4
  
  internal fun getLambda_5(): Function2<Composer, Int, Unit> = lambda_5
  
  internal fun getLambda_6(): Function2<Composer, Int, Unit> = lambda_6
  
  internal fun getLambda_7(): Function3<RowScope, Composer, Int, Unit> = lambda_7
  
  internal fun getLambda_8(): Function3<RowScope, Composer, Int, Unit> = lambda_8
  
  internal fun getLambda_9(): Function2<Composer, Int, Unit> = lambda_9
  
  internal fun getLambda_10(): Function2<Composer, Int, Unit> = lambda_10
  
  internal fun getLambda_11(): Function3<RowScope, Composer, Int, Unit> = lambda_11
  
  internal fun getLambda_12(): Function3<RowScope, Composer, Int, Unit> = lambda_12
  
  internal fun getLambda_13(): Function2<Composer, Int, Unit> = lambda_13
  
  internal fun getLambda_14(): Function2<Composer, Int, Unit> = lambda_14
  
  internal fun getLambda_15(): Function2<Composer, Int, Unit> = lambda_15
  
  internal fun getLambda_16(): Function3<RowScope, Composer, Int, Unit> = lambda_16
  
  internal fun getLambda_17(): Function3<RowScope, Composer, Int, Unit> = lambda_17
  
  internal fun getLambda_18(): Function2<Composer, Int, Unit> = lambda_18
  
  internal fun getLambda_19(): Function2<Composer, Int, Unit> = lambda_19
  
  internal fun getLambda_20(): Function2<Composer, Int, Unit> = lambda_20
  
  internal fun getLambda_21(): Function3<RowScope, Composer, Int, Unit> = lambda_21
  
  internal fun getLambda_22(): Function3<RowScope, Composer, Int, Unit> = lambda_22
  
  internal fun getLambda_23(): Function2<Composer, Int, Unit> = lambda_23
  
  internal fun getLambda_24(): Function2<Composer, Int, Unit> = lambda_24
  
  /**
   * Reading through getLambda_25 or through lambda_25 yields the same object, so mixing both
   * access paths on one screen keeps reference equality between them.
   */
  internal fun getLambda_25(): Function3<RowScope, Composer, Int, Unit> = lambda_25
  
  internal fun getLambda_26(): Function3<RowScope, Composer, Int, Unit> = lambda_26
  
  internal fun getLambda_27(): Function2<Composer, Int, Unit> = lambda_27
  
  internal fun getLambda_28(): Function2<Composer, Int, Unit> = lambda_28
  
  internal fun getLambda_29(): Function3<RowScope, Composer, Int, Unit> = lambda_29
  
  internal fun getLambda_30(): Function3<RowScope, Composer, Int, Unit> = lambda_30
  
  internal fun getLambda_31(): Function2<Composer, Int, Unit> = lambda_31
  
  internal fun getLambda_32(): Function2<Composer, Int, Unit> = lambda_32
  
  internal fun getLambda_33(): Function3<RowScope, Composer, Int, Unit> = lambda_33
  
  internal fun getLambda_34(): Function3<RowScope, Composer, Int, Unit> = lambda_34
  
  internal fun getLambda_35(): Function2<Composer, Int, Unit> = lambda_35
  
  internal fun getLambda_36(): Function2<Composer, Int, Unit> = lambda_36
  
  internal fun getLambda_37(): Function3<RowScope, Composer, Int, Unit> = lambda_37
  
  internal fun getLambda_38(): Function3<RowScope, Composer, Int, Unit> = lambda_38
  
  internal fun getLambda_39(): Function2<Composer, Int, Unit> = lambda_39
  
  internal fun getLambda_40(): Function2<Composer, Int, Unit> = lambda_40
  
  internal fun getLambda_41(): Function2<Composer, Int, Unit> = lambda_41
  
  internal fun getLambda_42(): Function2<Composer, Int, Unit> = lambda_42
  
  internal fun getLambda_43(): Function2<Composer, Int, Unit> = lambda_43
  
  internal fun getLambda_44(): Function2<Composer, Int, Unit> = lambda_44
  
  internal fun getLambda_45(): Function2<Composer, Int, Unit> = lambda_45
  
  internal fun getLambda_46(): Function2<Composer, Int, Unit> = lambda_46
  
  internal fun getLambda_47(): Function2<Composer, Int, Unit> = lambda_47
  
  internal fun getLambda_48(): Function2<Composer, Int, Unit> = lambda_48
  
  internal fun getLambda_49(): Function2<Composer, Int, Unit> = lambda_49
  
  internal fun getLambda_50(): Function2<Composer, Int, Unit> = lambda_50
  
  /**
   * getLambda_51 does not call composableLambdaInstance. The wrapper already exists from object
   * initialization, and this call only returns it.
   */
  internal fun getLambda_51(): Function2<Composer, Int, Unit> = lambda_51
  
  internal fun getLambda_52(): Function3<RowScope, Composer, Int, Unit> = lambda_52
  
  internal fun getLambda_53(): Function3<RowScope, Composer, Int, Unit> = lambda_53
  
  internal fun getLambda_54(): Function2<Composer, Int, Unit> = lambda_54
  
  internal fun getLambda_55(): Function3<RowScope, Composer, Int, Unit> = lambda_55
  
  internal fun getLambda_56(): Function3<RowScope, Composer, Int, Unit> = lambda_56
  
  internal fun getLambda_57(): Function3<RowScope, Composer, Int, Unit> = lambda_57
  
  internal fun getLambda_58(): Function3<RowScope, Composer, Int, Unit> = lambda_58
  
  internal fun getLambda_59(): Function2<Composer, Int, Unit> = lambda_59
  
  internal fun getLambda_60(): Function2<Composer, Int, Unit> = lambda_60
  
  internal fun getLambda_61(): Function3<RowScope, Composer, Int, Unit> = lambda_61
  
  internal fun getLambda_62(): Function2<Composer, Int, Unit> = lambda_62
  
  internal fun getLambda_63(): Function3<RowScope, Composer, Int, Unit> = lambda_63
  
  internal fun getLambda_64(): Function3<RowScope, Composer, Int, Unit> = lambda_64
  
  internal fun getLambda_65(): Function2<Composer, Int, Unit> = lambda_65
  
  internal fun getLambda_66(): Function3<RowScope, Composer, Int, Unit> = lambda_66
  
  internal fun getLambda_67(): Function2<Composer, Int, Unit> = lambda_67
  
  internal fun getLambda_68(): Function3<RowScope, Composer, Int, Unit> = lambda_68
  
  internal fun getLambda_69(): Function3<RowScope, Composer, Int, Unit> = lambda_69
  
  internal fun getLambda_70(): Function2<Composer, Int, Unit> = lambda_70
  
  internal fun getLambda_71(): Function2<Composer, Int, Unit> = lambda_71
  
  internal fun getLambda_72(): Function2<Composer, Int, Unit> = lambda_72
  
  internal fun getLambda_73(): Function2<Composer, Int, Unit> = lambda_73
  
  internal fun getLambda_74(): Function3<RowScope, Composer, Int, Unit> = lambda_74
  
  internal fun getLambda_75(): Function3<RowScope, Composer, Int, Unit> = lambda_75
  
  internal fun getLambda_76(): Function2<Composer, Int, Unit> = lambda_76
  
  /**
   * getLambda_77 is a plain read with no side effects, so calling it many times during composition
   * costs no allocation and opens no group.
   */
  internal fun getLambda_77(): Function2<Composer, Int, Unit> = lambda_77
  
  internal fun getLambda_78(): Function2<Composer, Int, Unit> = lambda_78
  
  internal fun getLambda_79(): Function2<Composer, Int, Unit> = lambda_79
  
  internal fun getLambda_80(): Function2<Composer, Int, Unit> = lambda_80
  
  internal fun getLambda_81(): Function3<RowScope, Composer, Int, Unit> = lambda_81
  
  internal fun getLambda_82(): Function3<RowScope, Composer, Int, Unit> = lambda_82
  
  internal fun getLambda_83(): Function2<Composer, Int, Unit> = lambda_83
  
  internal fun getLambda_84(): Function3<RowScope, Composer, Int, Unit> = lambda_84
  
  internal fun getLambda_85(): Function3<RowScope, Composer, Int, Unit> = lambda_85
  
  internal fun getLambda_86(): Function2<Composer, Int, Unit> = lambda_86
  
  internal fun getLambda_87(): Function2<Composer, Int, Unit> = lambda_87
  
  internal fun getLambda_88(): Function2<Composer, Int, Unit> = lambda_88
  
  internal fun getLambda_89(): Function2<Composer, Int, Unit> = lambda_89
  
  internal fun getLambda_90(): Function2<Composer, Int, Unit> = lambda_90
  
  internal fun getLambda_91(): Function3<RowScope, Composer, Int, Unit> = lambda_91
  
  internal fun getLambda_92(): Function3<RowScope, Composer, Int, Unit> = lambda_92
  
  internal fun getLambda_93(): Function2<Composer, Int, Unit> = lambda_93
  
  internal fun getLambda_94(): Function3<RowScope, Composer, Int, Unit> = lambda_94
  
  internal fun getLambda_95(): Function3<RowScope, Composer, Int, Unit> = lambda_95
  
  internal fun getLambda_96(): Function2<Composer, Int, Unit> = lambda_96
  
  internal fun getLambda_97(): Function2<Composer, Int, Unit> = lambda_97
  
  internal fun getLambda_98(): Function3<RowScope, Composer, Int, Unit> = lambda_98
  
  /**
   * getLambda_99 is the last accessor. For every field there is exactly one getLambda_N with the
   * same number and the same declared type, so either access path gives the same result for any
   * number from 1 to 99.
   */
  internal fun getLambda_99(): Function2<Composer, Int, Unit> = lambda_99
}
