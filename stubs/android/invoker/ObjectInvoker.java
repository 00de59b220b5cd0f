// Stand-in for the AndroidAOP runtime's invoker interface: calls the original method body on obj.
package invoker;

public interface ObjectInvoker {
    Object invoke(Object obj, Object[] args);
}
