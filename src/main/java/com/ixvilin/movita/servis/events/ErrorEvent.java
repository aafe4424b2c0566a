/*
 * Event that maps an error string to a Type when it is built. Matching ignores case, and null or
 * any string other than the three known values leaves the type null.
 */
package com.ixvilin.movita.servis.events;

public class ErrorEvent {
    private Type type;

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public ErrorEvent(String error) {
        setType(Type.from(error));
    }


    public enum Type{
        AUTH("unauthorized"),
        NET("socket-closed"),
        UNK("unknown");

        /**
         * The string each constant is declared with is not stored; from repeats the same literals
         * in its switch.
         */
        Type(String t){}

        public static Type from(String error){
            if(error == null)
                return null;

            switch (error.toLowerCase()){
                case "unauthorized":
                    return AUTH;
                case "socket-closed":
                    return NET;
                case "unknown":
                    return UNK;
                default:
                    return null;
            }
        }
    }
}
