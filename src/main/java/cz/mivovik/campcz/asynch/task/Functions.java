/*
 * Small callback interfaces taking zero to two inputs; only IFunc declares a checked exception,
 * and Task runs IFunc.
 */
package cz.mivovik.campcz.asynch.task;

public class Functions {

	public interface IAction1<T> {
		void Action(T input);
	}

	public interface IAction {
		void Action();
	}

	public interface IFunc2<First, Second, Result> {
		Result Func(First input1, Second input2);
	}

	public interface IFunc1<Input, Result> {
		Result Func(Input data);
	}
	
	public interface IFunc<Result> {

		Result Func() throws Exception;

	}
	
}
