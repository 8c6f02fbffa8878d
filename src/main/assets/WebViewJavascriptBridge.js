// Page side of the JS bridge, brought in by BridgeWebViewClient when a page has loaded.
// Page -> native: messages wait in sendQueue; loading the bridge's URL tells the app to fetch them.
// Native -> page: the app calls _handleMessageFromNative with one message.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var QUEUE_SIGNAL = 'fvbridge://__queue__/';
    var sendQueue = [];
    var handlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    var uniqueId = 1;

    var signalFrame = document.createElement('iframe');
    signalFrame.style.display = 'none';
    document.documentElement.appendChild(signalFrame);

    function send(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'js_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        signalFrame.src = QUEUE_SIGNAL;
    }

    function fetchQueue() {
        var messages = sendQueue;
        sendQueue = [];
        return messages;
    }

    function handleMessageFromNative(message) {
        setTimeout(function () {
            if (message.responseId) {
                var callback = responseCallbacks[message.responseId];
                if (callback) {
                    delete responseCallbacks[message.responseId];
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName] || defaultHandler;
            if (!handler) {
                return;
            }
            handler(message.data, function (responseData) {
                if (message.callbackId) {
                    send({responseId: message.callbackId, responseData: responseData});
                }
            });
        });
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            send({handlerName: handlerName, data: data}, responseCallback);
        },
        send: function (data, responseCallback) {
            send({data: data}, responseCallback);
        },
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
