// A stand-in for the Twitter API, which can't be had here: HTTPS on 127.0.0.1:443 with the
// certificate that start.sh makes. It checks each request's OAuth 1.0a HMAC-SHA1 signature with
// the consumer credentials and the users' token:secret pairs it is started with (argv), accepts
// POST /1.1/statuses/update.json (form: status) and /1.1/statuses/update_with_media.json
// (multipart: status, and media[] that must be a JPEG), and records each accepted tweet as a
// JSON line in run/tweets.log.
const crypto = require('crypto');
const fs = require('fs');
const https = require('https');

const [consumerKey, consumerSecret, ...accounts] = process.argv.slice(2);
const tokenSecrets = Object.fromEntries(accounts.map((account) => account.split(':')));

// RFC 3986 percent-encoding, as OAuth 1.0a signs with.
const encode = (s) => encodeURIComponent(s).replace(/[!'()*]/g, (c) => `%${c.charCodeAt(0).toString(16).toUpperCase()}`);
const decodeForm = (s) => decodeURIComponent(s.replace(/\+/g, ' '));

function verified(req, formParams) {
  const header = req.headers.authorization || '';
  const oauth = {};
  for (const [, k, v] of header.matchAll(/(\w+)="([^"]*)"/g)) oauth[decodeURIComponent(k)] = decodeURIComponent(v);
  const secret = tokenSecrets[oauth.oauth_token];
  if (!header.startsWith('OAuth ') || oauth.oauth_consumer_key !== consumerKey || secret === undefined) return false;
  const params = Object.entries({ ...formParams, ...oauth })
    .filter(([k]) => k !== 'oauth_signature')
    .map(([k, v]) => `${encode(k)}=${encode(v)}`)
    .sort();
  const base = [req.method, encode(`https://api.twitter.com${req.url}`), encode(params.join('&'))].join('&');
  const expected = crypto.createHmac('sha1', `${encode(consumerSecret)}&${encode(secret)}`).update(base).digest('base64');
  return oauth.oauth_signature === expected;
}

// The parts of a multipart/form-data body, by name: { headers, data }.
function multipart(body, contentType) {
  const boundary = Buffer.from(`--${/boundary=(.+)$/.exec(contentType)[1]}`);
  const parts = {};
  let start = body.indexOf(boundary);
  while (start >= 0) {
    const next = body.indexOf(boundary, start + boundary.length);
    if (next < 0) break;
    const part = body.subarray(start + boundary.length + 2, next - 2);
    const split = part.indexOf('\r\n\r\n');
    const headers = part.subarray(0, split).toString();
    parts[/name="([^"]+)"/.exec(headers)[1]] = { headers, data: part.subarray(split + 4) };
    start = next;
  }
  return parts;
}

// Width and height from a JPEG's start-of-frame segment, or null when the data is no JPEG.
function jpegSize(data) {
  if (data[0] !== 0xff || data[1] !== 0xd8) return null;
  for (let i = 2; i + 9 < data.length; i += 2 + data.readUInt16BE(i + 2)) {
    if (data[i + 1] >= 0xc0 && data[i + 1] <= 0xc3) return { width: data.readUInt16BE(i + 7), height: data.readUInt16BE(i + 5) };
  }
  return null;
}

function answer(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function handle(req, body, res) {
  const type = req.headers['content-type'] || '';
  let tweet;
  if (req.method === 'POST' && req.url === '/1.1/statuses/update.json' && type.startsWith('application/x-www-form-urlencoded')) {
    const form = Object.fromEntries(body.toString().split('&').filter(Boolean).map((p) => p.split('=').map(decodeForm)));
    if (!verified(req, form)) return answer(res, 401, { errors: [{ code: 32, message: 'Could not authenticate you.' }] });
    tweet = { status: form.status };
  } else if (req.method === 'POST' && req.url === '/1.1/statuses/update_with_media.json' && type.startsWith('multipart/form-data')) {
    if (!verified(req, {})) return answer(res, 401, { errors: [{ code: 32, message: 'Could not authenticate you.' }] });
    const parts = multipart(body, type);
    const media = parts['media[]'] && jpegSize(parts['media[]'].data);
    if (!parts.status || !media) return answer(res, 400, { errors: [{ code: 195, message: 'Missing or invalid parameter.' }] });
    tweet = { status: parts.status.data.toString('utf8'), media: { ...media, bytes: parts['media[]'].data.length } };
  } else {
    return answer(res, 404, { errors: [{ code: 34, message: 'Sorry, that page does not exist.' }] });
  }
  fs.appendFileSync(`${__dirname}/run/tweets.log`, `${JSON.stringify(tweet)}\n`);
  answer(res, 200, { id_str: String(Date.now()), text: tweet.status });
}

const pfx = fs.readFileSync(`${__dirname}/run/server.p12`);
https.createServer({ pfx, passphrase: 'changeit' }, (req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => handle(req, Buffer.concat(chunks), res));
}).listen(443, '127.0.0.1', () => console.log('Twitter API stand-in listening on https://127.0.0.1:443'));
