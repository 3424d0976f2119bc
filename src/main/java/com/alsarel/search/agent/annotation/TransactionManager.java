/*
 * Builds a name-to-instance registry when constructed: it reads each TransactionConfig on the root
 * class, scans that package with Reflections for classes carrying Transaction, and creates an
 * instance per non-blank name through the no-arg constructor. Lookups then return the stored
 * instance or null. Only the constructor fills the map; clearTransaction empties it for good.
 */
package com.alsarel.search.agent.annotation;

import com.alsarel.search.agent.transaction.MainTransaction;

import java.lang.annotation.Annotation;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.reflections.Reflections;

public class TransactionManager{

    /**
     * Keyed by transaction name; a repeated name keeps the last class put.
     */
    private Map<String, MainTransaction> transactionMap = new Hashtable<>();

    public TransactionManager(Class rootClass){
        initTransaction(rootClass);
    }

    public MainTransaction getTransaction(String transactionName) {
        return this.transactionMap.get(transactionName);
    }

    private void initTransaction(Class clazz){
        for(Annotation annotation : clazz.getAnnotations()) {
            if(!(annotation instanceof TransactionConfig)) {
                continue;
            }
            TransactionConfig transactionConfig = (TransactionConfig)annotation;

            String packageName = transactionConfig.packageName();

            setClass(packageName);
        }
    }

    public void clearTransaction(){
        transactionMap.clear();
    }

    private void setClass(String servicePackage) {
        Reflections reflections = new Reflections(servicePackage);

        for(Class clazz : reflections.getTypesAnnotatedWith(Transaction.class)) {
            if(clazz.isAnnotationPresent(Transaction.class)) {
                Annotation[] annotations = clazz.getAnnotations();

                for(Annotation annotation : annotations){
                    if(!(annotation instanceof Transaction)) {
                        continue;
                    }
                    Transaction transaction = (Transaction) annotation;

                    // For name "a" and names {"b"}, both keys are registered, each holding its own
                    // instance.
                    putTransaction(transaction.name(), clazz.getName());

                    String[] names = transaction.names();

                    if(names.length > 0) {
                        for(String name : names) {
                            putTransaction(name, clazz.getName());
                        }
                    }
                }
            }
        }
    }

    private void putTransaction(String transactionName, String className) {
        if(StringUtils.isBlank(transactionName)){
            return;
        }
        try{
            // Requires an accessible no-arg constructor; every key gets a separate new object.
            transactionMap.put(transactionName, (MainTransaction) Class.forName(className).newInstance());
        }catch(InstantiationException | IllegalAccessException | ClassNotFoundException e){
            // A failure skips only this name; scanning continues.
            System.err.println("transaction " + transactionName + " not registered: " + e);
        }
    }
}
