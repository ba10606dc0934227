/*
 * Defers one of five calls as a Runnable, holding an untyped target, an untyped argument and a
 * long, and choosing the call by opcode when run. Opcodes 0 and 1 reach MainActivity, 2 and 3
 * reach short-named classes, and every other opcode writes a log line through a LogDispatcher's
 * controller.
 */
package app.dispatch3;

import android.content.Context;

import com.zero.ping.vpn.ui.MainActivity;

import app.config2.PendingUpdate;
import app.functions.SettingsRowAction;
import app.logging.CrashHandler;
import app.logging.LogController;
import app.logging.LogDispatcher;
import app.logging.store.LogStore;

import yads.c06;
import yads.m72;

public final class DeferredCall implements Runnable {
   public final int opcode;
   public final long tag;
   public final Object target;
   public final Object argument;

   /**
    * Both general constructors set the same fields; the long comes first here and third in the
    * next one, with no other difference.
    */
   public DeferredCall(long tag, Object target, Object argument, int opcode) {
      this.opcode = opcode;
      this.tag = tag;
      this.target = target;
      this.argument = argument;
   }

   public DeferredCall(Object target, Object argument, long tag, int opcode) {
      this.opcode = opcode;
      this.target = target;
      this.argument = argument;
      this.tag = tag;
   }

   /**
    * Fixes opcode 4, so run takes the default branch and writes message with timeMs as the long
    * passed to the store.
    */
   public DeferredCall(LogDispatcher resultCallback, long timeMs, String message) {
      this.opcode = 4;
      this.target = resultCallback;
      this.tag = timeMs;
      this.argument = message;
   }

   @Override
   public final void run() {
      // Each cast must match the types given with the opcode, or run throws ClassCastException on
      // whichever thread runs it.
      switch (this.opcode) {
         case 0:
            MainActivity.onAdConfigLoaded((MainActivity)this.target, (Context)this.argument, this.tag);
            return;
         case 1:
            {
               MainActivity activity = (MainActivity)this.target;
               PendingUpdate update = (PendingUpdate)this.argument;
               MainActivity.applyPendingUpdate(this.tag, activity, update);
               return;
            }
         case 2:
            ((c06)this.target).a(this.argument, this.tag);
            return;
         case 3:
            {
               SettingsRowAction first = (SettingsRowAction)this.target;
               SettingsRowAction second = (SettingsRowAction)this.argument;
               m72.a(this.tag, first, second);
               return;
            }
         default:
            {
               LogDispatcher dispatcher = (LogDispatcher)this.target;
               String message = (String)this.argument;
               LogController controller = dispatcher.controller;
               CrashHandler crashHandler = controller.crashHandler;
               // skip log writes while a crash is being handled
               if (crashHandler == null || !crashHandler.handlingCrash.get()) {
                  ((LogStore)controller.logFiles.store).write(this.tag, message);
               }
               return;
            }
      }
   }
}
