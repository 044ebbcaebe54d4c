/*
 * Holds an expression tree and a mode operator, and re-evaluates the tree through an inner
 * Runnable, either inline or on a new thread. The Calculator singleton's lock is held while the
 * worker reads the done flag and the expression. That singleton also receives the error, the
 * refreshed result and the history entry that a pass produces. The stream format is the tree
 * followed by the mode name.
 */
package android_os;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Calculation implements Serializable {
	
	private ExpressionNode expression;
	private Operator mode;
	
	/**
	 * Not serialized by writeState; the copy constructor builds a fresh one, so done and pending
	 * flags are not taken from the source.
	 */
	private Recalculator worker;
	
	public Calculation() {
		this.expression = null;
		this.mode = Operator.EMPTY;
		this.worker = new Recalculator();
	}
	
	public Calculation(Calculation copy) {
		this.expression = copy.expression != null ? ExpressionNode.copyNode(copy.expression) : null;
		this.mode = copy.mode;
		this.worker = new Recalculator();
	}
	
	public Operator getMode() {
		return mode;
	}
	
	public void setMode(Operator mode) {
		this.mode = mode;
	}
	
	public ExpressionNode getExpression() {
		return this.expression;
	}
	
	public void setExpression(ExpressionNode expr) {
		this.expression = expr;
	}
	
	/**
	 * Needs a non-null expression; the evaluation itself waits for scheduleUpdate.
	 */
	public void recompute() {
		expression.markAllDirty();
	}
	
	public boolean isDone() {
		return worker.isDone();
	}
	
	public void setDone(boolean d) {
		worker.setDone(d);
	}
	
	public void setPending(boolean p) {
		worker.setPending(p);
	}
	
	/**
	 * Without a Calculator instance nothing happens. If the instance is busy, the pass runs on
	 * this thread. Otherwise each call starts a new thread, and a thread that finds another
	 * already running exits early.
	 */
	public void scheduleUpdate() {
		Calculator ctrl = Calculator.getInstance();
		if (ctrl != null) {
			if (ctrl.isBusy())
				worker.evaluate();
			else {
				new Thread(worker).start();
			}
		}
	}
	
	
	/* Read & write calculation state
	 * */
	public void writeState(ObjectOutputStream stream) throws IOException {
		ExpressionNode.writeNode(expression, stream);
		stream.writeUTF(mode.name());
	}
	
	/**
	 * Operator.valueOf throws IllegalArgumentException if the stored mode name matches no
	 * constant.
	 */
	public void readState(ObjectInputStream stream, Version version) throws IOException, ClassNotFoundException {
		expression =  ExpressionNode.readNode(stream, version);
		mode = Operator.valueOf(stream.readUTF());
	}
	
	/* Equality check
	 * */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Calculation other = (Calculation) obj;
		if (mode != other.mode) {
			return false;
		}
		if (expression == null) {
			if (other.expression != null) {
				return false;
			}
		} else if (!expression.equals(other.expression)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		String s = getExpression().toString();
		if (mode != Operator.EMPTY)
			s += ",FC:" + mode.name();
		
		return s;
	}
	
	class Recalculator implements Serializable, Runnable {
		
		/**
		 * Boxed so it can be unset; isDone reads null as false.
		 */
		private Boolean done;
		boolean pending;
		private boolean running;
		private boolean again;
		
		public boolean isDone() {
			return done != null ? done.booleanValue() : false;
		}
		
		public void setDone(boolean completed) {
			this.done = Boolean.valueOf(completed);
		}
		
		public boolean isPending() {
			return pending;
		}
		
		public void setPending(boolean pending) {
			this.pending = pending;
		}
		
		public Object getLock() {
			return Calculator.getInstance().lock;
		}
		
		/**
		 * The lock is held only to read the expression and to publish results; invalidate runs
		 * outside it. Results are published only if the done flag is still clear and the tree is
		 * no longer dirty.
		 */
		private void evaluate() {
			ExpressionNode p;
			Calculator ctrl = Calculator.getInstance();
			
			if (ctrl == null)
				return;
			
			synchronized (ctrl.lock) {
				if (isDone())
					return;
				
				p = expression;
			}
			p.invalidate();
			
			synchronized (ctrl.lock) {
				if (!isDone() && !expression.isDirty()) {
					ctrl.getDisplayState().setError(expression.getErrorType());
					if (ctrl.getInputMode() == InputMode.EXPRESSION)
						((CalcController)ctrl).refreshResult();
					if (ctrl.getController() != null && !ctrl.isBusy())
						ctrl.getController().clearInput();
				}
			}
		}
		
		private synchronized boolean takeAgain() {
			if (!again) {
				running = false;
				return false;
			}
			again = false;
			return true;
		}
		
		/**
		 * Requests coalesce. Each call sets again, and a call that finds running set returns at
		 * once, which leaves the active thread to loop once more through takeAgain. The loop also
		 * repeats while the expression stays dirty after a pass. For example, with calls A then B,
		 * A evaluates, sees the again set by B, evaluates a second time, and then takeAgain clears
		 * running.
		 */
		@Override
		public void run() {
			synchronized (this) {
				again = true;
				
				if (running)
					return;
				running = true;
			}
			
			synchronized (getLock()) {
				setDone(false);
			}
			
			while (takeAgain()) {
				evaluate();
				if (expression.isDirty()) {
					synchronized (this) {
						again = true;
					}
				}
				synchronized (getLock()) {
					setDone(false);
				}
			}
			
			// A pending run ('=' in Expression mode) stores its result in the history when it
			// finishes.
			if (isPending()) {
				Calculator.getInstance().finishEntry(false);
				setPending(false);
			}
		}
	}
}
